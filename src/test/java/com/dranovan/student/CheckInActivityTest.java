/*
 * Drives CheckInActivity through Robolectric with the Firestore, instance-id and messaging
 * clients, seeding lessons the way the teacher's side writes them and reading back what the
 * check-in stored. Each test writes courses, then fakes what the device reports: location
 * provider, permission, connectivity, Wi-Fi scan results and signal level. It then launches the
 * activity and works its dialogs by typing an e-mail and pressing the positive button. Assertions
 * read the status text, the latest toast, the stored student and the subscribed topics. Lessons
 * must be written before launch(), because the activity searches for open lessons as it starts.
 */
package com.dranovan.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.student.ckeckinclasses.Course;
import com.dranovan.student.ckeckinclasses.Institution;
import com.dranovan.student.ckeckinclasses.Sheet;
import com.dranovan.student.ckeckinclasses.Student;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CheckInActivityTest {

    /**
     * The shadow permissions, settings and system services set on this application are what the
     * activity sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance; tearDown terminates it.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Before
    public void setUp() {
        // Granted by default so launch() goes straight to searching lessons; the permission test
        // denies it again to reach the request path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The device id that a check-in is expected to record as phoneId, and that a checked-in
        // roster entry must carry for the device to be refused.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
    }

    @After
    public void tearDown() {
        // Terminating the shared instance makes the next test's getInstance() give a fresh one, so
        // lessons stored here don't reach other tests.
        db.terminate();
    }

    /** Starts the app as the launcher does. */
    static CheckInActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent checks that the manifest makes CheckInActivity the entry
        // point. setup() then takes the activity through create, start and resume.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CheckInActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CheckInActivity.class, intent).setup().get();
    }

    static String status(CheckInActivity activity) {
        // Reads the activity's status view directly; the field is reachable from this package, and
        // LessonsMessageServiceTest reuses this helper.
        return activity.statusTv.getText().toString();
    }

    private Student student(String email, String phoneId, boolean checkIn) {
        Student student = new Student();
        student.setEmail(email);
        student.setFullName("Name of " + email);
        student.setPhoneId(phoneId);
        student.setCheckIn(checkIn);
        return student;
    }

    /** Puts a lesson of sheet `id` in the store, as the teacher's side does. */
    private void course(String id, String institutionName, String wifiName, int classSize, Student... students) {
        Institution institution = new Institution();
        institution.setName(institutionName);
        Sheet sheet = new Sheet();
        sheet.setId(id);
        sheet.setName("Sheet " + id);
        sheet.setInstitution(institution);
        // The sheet name "Sheet <id>" and the lesson name "Lesson <id>" make the expected titles:
        // id s1 gives "Course: Sheet s1\nLesson: Lesson s1".
        Course course = new Course("Lesson " + id, sheet, Arrays.asList(students), wifiName, null);
        course.setClassSize(classSize);
        // The document id is the sheet id. The tests below expect that same id, such as "s1" or
        // "s2", as the messaging topic after a check-in.
        db.collection("courses").document(id).set(course);
    }

    private Student storedStudent() {
        // Reads the first course and its first student, so it fits only tests with one stored
        // lesson holding at least one student. getResult() is called at once, so get()'s task must
        // already be complete.
        return db.collection("courses").get().getResult().iterator().next().toObject(Course.class).getStudents().get(0);
    }

    private void scanFinds(ScanResult... wifis) {
        // Sets the scan results the shadow WifiManager returns, in the given order; a later call
        // replaces the earlier list.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(wifis));
    }

    /** A network in range; Robolectric gives every network the level set by setSignalLevelInPercent. */
    private static ScanResult wifi(String ssid) {
        ScanResult wifi = new ScanResult();
        wifi.SSID = ssid;
        return wifi;
    }

    private static String checkInDialogTitle() {
        // Title text of the most recently built alert dialog, which is the check-in dialog once a
        // lesson is chosen.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.email_dialog_title)).getText().toString();
    }

    private static void checkIn(String email) {
        // Always acts on the latest alert dialog, so the check-in dialog must be open before this
        // is called.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.email_edittext)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so its effects show up in the asserts
        // that follow.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensAndSearchesOpenLessonsWhenOnline() {
        CheckInActivity activity = launch();
        // With an empty store, the search run at launch finds nothing.
        assertEquals(app.getString(R.string.no_open_lessons_click_to_refresh), status(activity));

        // With no active network, the next refresh must stop at the connectivity check and show a
        // toast instead of searching.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Tapping the status text starts a new search.
        activity.statusTv.performClick();
        assertEquals(app.getString(R.string.internet_connection_needed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksToTurnOnLocationAndAnswersTheResult() {
        // GPS off makes the launch open the location settings with LocationUtils' request code,
        // 1675.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowActivity activity = shadowOf(launch());
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        assertEquals(1675, request.requestCode);

        // Both results are answered for the same request: cancelling gives a refusal toast, and
        // accepting asks the user to refresh.
        activity.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.cant_check_in_without_location), ShadowToast.getTextOfLatestToast());
        activity.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.thanks_please_refresh), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksForLocationPermissionAndSearchesOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CheckInActivity activity = launch();
        // With the permission denied, the launch asks for it and leaves the status at its
        // searching text.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CheckInActivity.REQUEST_PERMISSION_GET_FINE_LOCATION, request.requestCode);
        assertEquals(app.getString(R.string.search_open_lessons), status(activity));

        // The shadow grant comes first, so the app's permission state matches the GRANTED result
        // handed in.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.no_open_lessons_click_to_refresh), status(activity));
    }

    @Test
    public void oneOpenLessonOpensTheCheckInDialog() {
        // With one open lesson, the launch skips the list and goes straight to the check-in
        // dialog.
        course("s1", "Uni", "Teacher", 0, student("ann@school.org", null, false));
        launch();
        assertEquals("Course: Sheet s1\nLesson: Lesson s1", checkInDialogTitle());
    }

    @Test
    public void aLessonThisPhoneCheckedInToIsRefused() {
        // The roster already holds a checked-in student with this phone's id, phone-1, so the
        // launch refuses the device.
        course("s1", "Uni", "Teacher", 0, student("ann@school.org", "phone-1", true));
        assertEquals(app.getString(R.string.device_already_used), status(launch()));
    }

    @Test
    public void severalLessonsArePickedFromAListNarrowedByInstitution() {
        // s1 and s2 have no students but still count as open lessons in the list.
        course("s1", "Uni", "Teacher", 0);
        course("s2", "College", "Teacher", 0);
        course("s3", "Uni", "Teacher", 0, student("ann@school.org", null, false));
        for (String name : new String[]{"Uni", "College"}) {
            Institution institution = new Institution();
            institution.setName(name);
            // Written Uni then College; the suggestion adapter has College at item 1.
            db.collection("institutions").document(name).set(institution);
        }
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.open_courses_list);
        AutoCompleteTextView institutions = dialog.findViewById(R.id.institutaion_auto_complete);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("College", institutions.getAdapter().getItem(1));

        // Picking College narrows the list to its one lesson, s2.
        institutions.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Course: Sheet s2\nLesson: Lesson s2", list.getAdapter().getItem(0).toString());

        // Clearing the field restores all three lessons, listed s1, s2, s3.
        institutions.setText("");
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is s3, so its check-in dialog opens.
        list.performItemClick(null, 2, 2);
        assertEquals("Course: Sheet s3\nLesson: Lesson s3", checkInDialogTitle());
    }

    @Test
    public void checksInNextToTheTeachersWifiAtTheLevelTheClassSizeAsks() {
        course("s1", "Uni", "Teacher", 1, student("ann@school.org", null, false));
        ShadowWifiManager.setSignalLevelInPercent(0.5f); // level 2 of 5, enough for a class of size 1
        // Other is in range too; the check-in still finds the network named Teacher among the
        // results.
        scanFinds(wifi("Other"), wifi("Teacher"));
        CheckInActivity activity = launch();
        checkIn("ANN@school.org");

        Student stored = storedStudent();
        assertTrue(stored.isCheckIn());
        assertEquals("phone-1", stored.getPhoneId());
        assertTrue(status(activity).endsWith(app.getString(R.string.checked_in_enjoy)));
        // The lesson's document id, s1, is the topic subscribed to.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("s1"));
        assertEquals("ANN@school.org", app.getSharedPreferences("default", Context.MODE_PRIVATE).getString("email", null));
    }

    @Test
    public void aTeachersWifiTooWeakIsNotInLesson() {
        course("s1", "Uni", "Teacher", 0, student("ann@school.org", null, false));
        ShadowWifiManager.setSignalLevelInPercent(0.5f); // level 2 of 5, a class of size 0 asks for 3
        scanFinds(wifi("Teacher"));
        CheckInActivity activity = launch();
        checkIn("ann@school.org");

        // A signal that is too weak leaves the stored student unchecked and is reported both by
        // toast and in the status.
        assertFalse(storedStudent().isCheckIn());
        assertEquals(app.getString(R.string.not_in_lesson), ShadowToast.getTextOfLatestToast());
        assertTrue(status(activity).endsWith(app.getString(R.string.not_in_lesson_text)));
    }

    @Test
    public void aScanThatCantStartAsksToTurnOnLocation() {
        course("s1", "Uni", "Teacher", 0, student("ann@school.org", null, false));
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A scan that can't start: the check-in must give up with a toast and leave no scan
        // receiver registered.
        shadowOf(wifiManager).setStartScanSucceeds(false);
        CheckInActivity activity = launch();
        checkIn("ann@school.org");
        assertEquals(app.getString(R.string.enable_gps_try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));

        // Wi-Fi off: the scan starts once Wi-Fi is on, after a system scan already answered
        wifiManager.setWifiEnabled(false);
        scanFinds(wifi("Other"));
        // Refreshing searches again, so the checkIn() below has a dialog to act on.
        activity.statusTv.performClick();
        ShadowLooper.idleMainLooper();
        checkIn("ann@school.org");
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Advances the main looper clock by the activity's WIFI_ON_TIMOUT_REFRESH delay, so work
        // it posted with that delay runs; startScan still fails, so the same toast comes back.
        ShadowLooper.idleMainLooper(activity.WIFI_ON_TIMOUT_REFRESH, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.enable_gps_try_again), ShadowToast.getTextOfLatestToast());
        // Wi-Fi is off at the end, as it was before this attempt.
        assertFalse(wifiManager.isWifiEnabled());
    }

    @Test
    public void theValidationWaitsForTheScanAndClosingTheScreenEndsIt() {
        course("s1", "Uni", "Teacher", 0, student("ann@school.org", null, false));
        // Built without the launcher intent; the controller is kept so the screen can be destroyed
        // later.
        ActivityController<CheckInActivity> screen = Robolectric.buildActivity(CheckInActivity.class).setup();
        checkIn("ann@school.org"); // no network in range: the scan gives no results yet
        // The progress dialog is second to last among the shown dialogs, and it stays showing
        // while no scan result has come.
        ProgressDialog validating = (ProgressDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertEquals(app.getString(R.string.validating_registration), shadowOf(validating).getMessage());
        assertTrue(validating.isShowing());

        // Destroying the screen must unregister the scan receiver that the pending validation
        // left.
        screen.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
    }

    @Test
    public void withoutTeachersWifiTheCheckInIsPendingWithTheScannedNetworks() {
        // The lesson has no wifi name, so the check-in is stored as pending rather than judged by
        // signal.
        course("s2", "Uni", null, 0, student("ann@school.org", null, false));
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        scanFinds(wifi("Hall"), wifi("Cafe"));
        CheckInActivity activity = launch();
        checkIn("ann@school.org");

        Student stored = storedStudent();
        assertFalse(stored.isCheckIn());
        // The scanned SSIDs are stored in scan order, with one boolean for each in wifisSignal.
        assertEquals(Arrays.asList("Hall", "Cafe"), stored.getWifis());
        assertEquals(Arrays.asList(false, false), stored.getWifisSignal());
        assertEquals("phone-1", stored.getPhoneId());
        // The instance-id token is stored with the student.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), stored.getToken());
        assertTrue(status(activity).endsWith(app.getString(R.string.check_in_pending)));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("s2"));
    }

    @Test
    public void anEmailNotOnTheRosterOrAlreadyCheckedInIsRefused() {
        // ann is on the roster but checked in from phone-2, not this phone-1, so the launch
        // doesn't refuse the device and opens the dialog.
        course("s1", "Uni", "Teacher", 0, student("ann@school.org", "phone-2", true));
        CheckInActivity activity = launch();
        // bob isn't on the roster, so the status names the typed e-mail.
        checkIn("bob@school.org");
        assertEquals("bob@school.org " + app.getString(R.string.not_found_in_course_click_retry), status(activity));

        // Tapping the status retries and opens the dialog again.
        activity.statusTv.performClick();
        ShadowLooper.idleMainLooper();
        checkIn("ann@school.org");
        // A roster entry that is already checked in is refused by its full name.
        assertEquals("Name of ann@school.org " + app.getString(R.string.already_chekced_in), status(activity));
    }
}
