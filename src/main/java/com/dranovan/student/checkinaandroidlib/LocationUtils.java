package com.dranovan.student.checkinaandroidlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationUtils {

    // answered in the activity's onActivityResult
    public static final int REQUEST_TURN_ON_LOCATION = 1675;

    private final Activity activity;

    public LocationUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks the user to turn on location when the GPS provider is off.
     */
    public void turnOnGps() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_TURN_ON_LOCATION);
        }
    }
}
