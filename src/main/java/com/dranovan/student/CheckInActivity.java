/*
 * Lets a student check in to an open lesson stored in Firestore and keeps a status line up to
 * date. Once fine-location permission is granted, checkOpenCourses turns on GPS through
 * LocationUtils and loads every document in "courses". A single course opens the email dialog
 * directly, while several courses open a picker that can be filtered by institution names read
 * from "institutions". The email dialog looks up the entered email among the course's students,
 * then checkWifi scans for the course's Wi-Fi network and compares its signal strength. A
 * Firestore transaction then writes the student back, either checked in or with the scanned
 * networks recorded as pending. The courses list, wifiScanReceiver and wifiEnabled are shared
 * across these callbacks, and LessonsMessageService can also change the status text through a
 * local "message_received" broadcast.
 */
package com.dranovan.student;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dranovan.student.checkinaandroidlib.LocationUtils;
import com.dranovan.student.ckeckinclasses.Course;
import com.dranovan.student.ckeckinclasses.Institution;
import com.dranovan.student.ckeckinclasses.Student;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Suppresses the lint warning for SharedPreferences.commit(), which showCheckInDialog uses to save
 * the email synchronously.
 */
@SuppressLint("ApplySharedPref")
public class CheckInActivity extends AppCompatActivity {

    static final int REQUEST_PERMISSION_GET_FINE_LOCATION = 1004;

    TextView statusTv;
    /**
     * Holds the most recently fetched courses. The same list backs the picker's ArrayAdapter, so
     * institution filtering changes it in place, and list-view positions index into it.
     */
    ArrayList<Course> courses = new ArrayList<>();
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    final String TAG = "CheckInActivity";
    BroadcastReceiver receiver;
    BroadcastReceiver wifiScanReceiver;
    /**
     * Device ANDROID_ID. It is stored as a student's phoneId on check-in, and isValidPhoneId uses
     * it to refuse a device that is already recorded in a course.
     */
    private String android_id;
    /**
     * True only while Wi-Fi is on because checkWifi switched it on. The scan receiver turns Wi-Fi
     * back off and resets this flag, and checkWifi also uses it to decide whether to delay the
     * scan.
     */
    boolean wifiEnabled = false ;
    /**
     * Delay in milliseconds between enabling Wi-Fi and starting a scan, giving the radio time to
     * come up.
     */
    final int WIFI_ON_TIMOUT_REFRESH = 3000 ;
    /**
     * Base for the required signal level: the threshold is this value minus the course's class
     * size, compared against levels 0 to 4 from calculateSignalLevel(rssi, 5).
     */
    final int WIFI_SIGNAL_FOR_SMALL_CLASS = 3;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin_layout);

        statusTv = findViewById(R.id.status_tv);
        // Read once here and used by isValidPhoneId and when writing student records.
        android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);


        // Tapping the status line is the refresh action. It is turned off with setEnabled(false)
        // when the device is already used, and with setClickable(false) after a completed
        // check-in.
        statusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDeviceOnline()) {
                    checkOpenCourses();
                } else {
                    Toast.makeText(CheckInActivity.this, R.string.internet_connection_needed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // With permission already granted, start at once. Otherwise request it, and
        // EasyPermissions calls checkOpenCourses through @AfterPermissionGranted when it is
        // granted.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationUtils locationUtils = new LocationUtils(this);
            locationUtils.turnOnGps();
            statusTv.setEnabled(true);
            if (isDeviceOnline()) {
                checkOpenCourses();
            } else {
                Toast.makeText(CheckInActivity.this, R.string.internet_connection_needed, Toast.LENGTH_SHORT).show();
            }
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.location_permission_reason),
                    REQUEST_PERMISSION_GET_FINE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }


        // Register to receive messages.
        IntentFilter intentFilter = new IntentFilter("message_received");
        // Shows a notification body forwarded by LessonsMessageService and re-enables the status
        // line, so the student can tap it to refresh even after it was disabled.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statusTv.setText(intent.getStringExtra("text"));
                statusTv.setEnabled(true);
            }
        };
        // Registered with the local broadcast manager, so only broadcasts from inside this app
        // reach it; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    /**
     * Returns true only when an active network exists and reports itself connected. No network
     * gives null, which counts as offline.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also removes a scan receiver still waiting for results; unregisterWifiScanReceiver does
        // nothing when none is registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unregisterWifiScanReceiver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the request to turn on location
        if (requestCode == LocationUtils.REQUEST_TURN_ON_LOCATION) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                Toast.makeText(this, getString(R.string.thanks_please_refresh), Toast.LENGTH_SHORT).show();
            }
            if (resultCode == AppCompatActivity.RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.cant_check_in_without_location), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Callback for checkWifi. onResult(true, null) means the course network was heard strongly
     * enough, (false, null) means a network name was given but not heard strongly enough, and
     * (false, list) means no name was given and the full scan is passed back. onFailure means the
     * scan could not be started.
     */
    interface OnWifiScanResult {
        void onResult(boolean outcome, List<ScanResult> wifis);

        void onFailure();
    }


    /**
     * Shows a progress dialog, switches Wi-Fi on if needed, and registers a one-shot receiver for
     * scan results before starting the scan. The receiver must be registered first so the results
     * broadcast is not missed. requiredSignal is compared with levels 0 to 4, and wifiSsid may be
     * null.
     */
    private void checkWifi(final String wifiSsid, final OnWifiScanResult result, final int requiredSignal) {

        final ProgressDialog progressDialog = new ProgressDialog(CheckInActivity.this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.setMessage(getString(R.string.checking_location_for_validation));
        progressDialog.show();


        final WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Wi-Fi is only switched on when it is off, and the flag records this so the receiver can
        // restore the previous state.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
            wifiEnabled = true ;
        }

        // The receiver handles one delivery. It unregisters itself and clears the field, so a
        // later unregisterWifiScanReceiver call does not unregister it twice.
        wifiScanReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context c, Intent intent) {
                progressDialog.dismiss();
                if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    List<ScanResult> wifis = mWifiManager.getScanResults();


                    // Debug logging of every network heard, with its level out of five.
                    for (ScanResult scanResult : wifis) {
                        int level = WifiManager.calculateSignalLevel(scanResult.level, 5);
                        Log.d("wifi", scanResult.SSID + " Level is " + level + " out of 5");
                    }

                    // Turns Wi-Fi back off before evaluating, only if this activity turned it on.
                    if(wifiEnabled){
                        mWifiManager.setWifiEnabled(false);
                        wifiEnabled = false ;
                    }

                    // Every scan entry whose SSID equals the course network is tested, and the
                    // first one at or above the threshold succeeds. For example, with
                    // requiredSignal 2, an entry at level 1 shows the far-from-teacher toast, and
                    // if nothing passes the loop ends in onResult(false, null).
                    if (wifiSsid != null) {
                        for (ScanResult scanResult : wifis) {
                            if (scanResult.SSID.equals(wifiSsid)) {

                                int level = WifiManager.calculateSignalLevel(scanResult.level, 5);
                                if(level >= requiredSignal){
                                    result.onResult(true, null);
                                    unregisterReceiver(this);
                                    wifiScanReceiver = null;
                                    // Returns early because the receiver was already unregistered
                                    // just above.
                                    return;
                                }else{
                                    Toast.makeText(c, R.string.far_from_teacher, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        result.onResult(false, null);
                    } else {
                        // When the course has no network name, the whole scan list goes back so
                        // the caller can record it.
                        result.onResult(false, wifis);
                    }
                }
                // Also reached when the action differs, so the receiver is released after any
                // delivery.
                unregisterReceiver(this);
                wifiScanReceiver = null;
            }
        };

        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiScanReceiver, intentFilter);
        // After switching Wi-Fi on, the scan waits WIFI_ON_TIMOUT_REFRESH ms. If startScan returns
        // false, the receiver is removed, failure is reported and the dialog is closed.
        if(wifiEnabled) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // start the scan
                    if(!mWifiManager.startScan()) {
                        unregisterWifiScanReceiver();
                        result.onFailure();
                        progressDialog.dismiss();
                    }
                }
            }, WIFI_ON_TIMOUT_REFRESH);
        }else{
            // Wi-Fi was already on, so the scan starts immediately with the same failure handling.
            if(!mWifiManager.startScan()) {
                unregisterWifiScanReceiver();
                result.onFailure();
                progressDialog.dismiss();
            }

        }
    }

    // the scan's results may have come, and released the receiver, before the scan started
    private void unregisterWifiScanReceiver() {
        // The null check covers a receiver that already removed itself after its results arrived.
        if (wifiScanReceiver != null) {
            unregisterReceiver(wifiScanReceiver);
            wifiScanReceiver = null;
        }
    }


    /**
     * Runs when the permission is granted, at start-up when online, and on each tap of the status
     * line.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_FINE_LOCATION)
    public void checkOpenCourses() {

        // Asks for GPS again on every run, since location must be on for check-in.
        LocationUtils locationUtils = new LocationUtils(CheckInActivity.this);
        locationUtils.turnOnGps();
        statusTv.setEnabled(true);

        final ProgressDialog progressDialog = new ProgressDialog(CheckInActivity.this);
        progressDialog.setTitle(getString(R.string.search_open_lessons));
        progressDialog.setMessage(getString(R.string.serach_opne_elsson_disalog_message));
        progressDialog.show();


        // Loads every course document. On success the shared list is cleared and rebuilt, so the
        // previous results and filters are discarded.
        db.collection("courses")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            courses.clear();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.d(TAG, document.getId() + " => " + document.getData());
                                Course course = document.toObject(Course.class);
                                courses.add(course);
                            }
                            progressDialog.dismiss();
                            // Exactly one course goes straight to the email dialog, unless this
                            // device's id is already on that course's student list.
                            if (courses.size() == 1) {
                                if (isValidPhoneId(courses.get(0))) {
                                    showCheckInDialog(courses.get(0));

                                } else {
                                    statusTv.setText(getString(R.string.device_already_used));
                                    statusTv.setEnabled(false);
                                }
                            } else if(courses.size() > 1) {

                                // Several courses open a picker dialog with an institution filter
                                // above the course list.
                                View courseDialog = getLayoutInflater().inflate(R.layout.student_courses_dialog,null,false);
                                final AlertDialog coursesAlertdialog = new AlertDialog.Builder(CheckInActivity.this)
                                        .setView(courseDialog)
                                        .show();

                                AutoCompleteTextView autoCompleteTextView =  courseDialog.findViewById(R.id.institutaion_auto_complete);
                                final ArrayAdapter<String> institutionAdapter = new ArrayAdapter<>(CheckInActivity.this, android.R.layout.simple_dropdown_item_1line);
                                autoCompleteTextView.setAdapter(institutionAdapter);

                                // Institution names load asynchronously into the autocomplete
                                // adapter, so suggestions appear only after this query finishes.
                                db.collection("institutions").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                    @Override
                                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                        for(DocumentSnapshot snapshot : queryDocumentSnapshots){
                                            Institution institution = snapshot.toObject(Institution.class);
                                            institutionAdapter.add(institution.getName());
                                        }
                                        institutionAdapter.notifyDataSetChanged();
                                    }
                                });

                                // The adapter is built on the shared courses list itself, so
                                // changing courses in place and calling notifyDataSetChanged
                                // updates the visible list.
                                final ArrayAdapter<Course> adapter = new ArrayAdapter<Course>(CheckInActivity.this, android.R.layout.simple_list_item_1, courses);
                                ListView listView = courseDialog.findViewById(R.id.open_courses_list);
                                listView.setAdapter(adapter);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                        coursesAlertdialog.dismiss();
                                        // The position refers to the currently filtered contents
                                        // of courses, which is the list the adapter shows.
                                        Course courseSelected = courses.get(position);
                                        if (isValidPhoneId(courseSelected)) {
                                            showCheckInDialog(courseSelected);

                                        } else {
                                            statusTv.setText(R.string.device_already_used);
                                            statusTv.setEnabled(false);
                                        }

                                    }
                                });
                                // Copy of the unfiltered list, used to restore it whenever the
                                // filter changes or is cleared.
                                final ArrayList<Course> originalCourses = new ArrayList<>(courses);
                                autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Restores the full list first, so switching institutions
                                        // never filters an already-filtered list, then keeps only
                                        // courses whose sheet's institution name equals the pick.
                                        // For example, with A at X and B at Y, picking Y leaves
                                        // only B.
                                        courses.clear();
                                        courses.addAll(originalCourses);
                                        String selectedInstitution = institutionAdapter.getItem(position);
                                        ListIterator<Course> iterator = courses.listIterator();
                                        while(iterator.hasNext()){
                                            Course course = iterator.next();
                                            if(! course.getSheet().getInstitution().getName().equals(selectedInstitution)){
                                                iterator.remove();
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        // Emptying the text box restores every course; partial
                                        // text alone does not filter.
                                        if(s.length() == 0){
                                            courses.clear();
                                            courses.addAll(originalCourses);
                                            adapter.notifyDataSetChanged();
                                        }

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });


                            } else {
                                // No course documents at all: the status invites a tap to retry.
                                statusTv.setText(getString(R.string.no_open_lessons_click_to_refresh));
                                Toast.makeText(CheckInActivity.this, getString(R.string.no_open_lessons), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A failed query shows the same empty-state status and logs the
                            // exception.
                            statusTv.setText(R.string.no_open_lessons_click_to_refresh);
                            Toast.makeText(CheckInActivity.this, R.string.no_open_lessons, Toast.LENGTH_SHORT).show();
                            Log.w(TAG, "Error getting documents.", task.getException());
                        }
                    }
                });
    }

    /**
     * Builds the email dialog for one course. The field is prefilled with the last email saved
     * under "email" in the "default" preferences, and the title shows the sheet name as the course
     * and the course's own name as the lesson.
     */
    private void showCheckInDialog(final Course current) {

        AlertDialog.Builder builder = new AlertDialog.Builder(CheckInActivity.this);
        View view = getLayoutInflater().inflate(R.layout.enter_email_dialog, null, false);
        final EditText emailEt = view.findViewById(R.id.email_edittext);


        SharedPreferences preferences = getSharedPreferences("default", MODE_PRIVATE);
        String email = preferences.getString("email", "");
        emailEt.setText(email);


        ((TextView) view.findViewById(R.id.email_dialog_title)).setText(
                getString(R.string.course) + ": " + current.getSheet().getName() + "\n" +
                        getString(R.string.lesson) + ": " + current.getName()
        );

        builder.setView(view)
                .setPositiveButton(getString(R.string.finished), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The email is saved before matching, so it is prefilled next time even if
                        // it is not found.
                        final String em = emailEt.getText().toString();
                        SharedPreferences preferences = getSharedPreferences("default", MODE_PRIVATE);
                        preferences.edit().putString("email", em).commit();

                        boolean found = false;
                        List<Student> students = current.getStudents();
                        for (final Student student : students) {
                            if (student.getEmail().equalsIgnoreCase(em)) {
                                found = true;
                                // A student who is already checked in only gets a message, and the
                                // status line stops acting as a refresh button.
                                if (student.isCheckIn()) {
                                    statusTv.setText(student.getFullName() + " " + getString(R.string.already_chekced_in));
                                    statusTv.setClickable(false);
                                    Toast.makeText(CheckInActivity.this, getString(R.string.student_already_cheked), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Each outcome path of checkWifi dismisses this dialog.
                                    final ProgressDialog progressDialog = new ProgressDialog(CheckInActivity.this);
                                    progressDialog.setTitle(R.string.please_wait);
                                    progressDialog.setMessage(getString(R.string.validating_registration));
                                    progressDialog.show();


                                    // Required level is WIFI_SIGNAL_FOR_SMALL_CLASS minus class
                                    // size. For example, a class size of 1 needs level 2 or higher
                                    // out of 0 to 4.
                                    CheckInActivity.this.checkWifi(current.getWifiName(), new OnWifiScanResult() {
                                        @Override
                                        public void onResult(boolean outcome, final List<ScanResult> wifis) {

                                            if (outcome) {
                                                // Marks the local student before the transaction, so
                                                // the changed object is written back.
                                                student.setCheckIn(true);
                                                student.setPhoneId(android_id);

                                                // The document id is the sheet's id, so the check-in
                                                // is written into the sheet's course document.
                                                final DocumentReference courseRef = db.collection("courses").document(current.getSheet().getId());

                                                db.runTransaction(new Transaction.Function<Void>() {
                                                    @Override
                                                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                                                        // The course is re-read inside the transaction, so
                                                        // concurrent check-ins are not overwritten. indexOf
                                                        // finds the stored entry through Student.equals, and
                                                        // the whole students array is written back.
                                                        DocumentSnapshot documentSnapshot = transaction.get(courseRef);
                                                        Course course = documentSnapshot.toObject(Course.class);
                                                        List<Student> students = course.getStudents();
                                                        students.set(students.indexOf(student), student);
                                                        transaction.update(courseRef, "students", students);
                                                        // Success
                                                        return null;
                                                    }
                                                })
                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {
                                                                progressDialog.dismiss();

                                                                statusTv.setText(student.getFullName() + " " + getString(R.string.checked_in_enjoy));
                                                                statusTv.setClickable(false);
                                                                Toast.makeText(CheckInActivity.this, getString(R.string.check_in_successful), Toast.LENGTH_SHORT).show();

                                                                // Subscribing to the sheet-id topic lets
                                                                // LessonsMessageService receive later lesson
                                                                // notifications for this course.
                                                                FirebaseMessaging.getInstance().subscribeToTopic(current.getSheet().getId());
                                                            }
                                                        });

                                            } else {

                                                // A null list means the course network was named but
                                                // not heard at the required level, so nothing is
                                                // written.
                                                if (wifis == null) {
                                                    progressDialog.dismiss();
                                                    Toast.makeText(CheckInActivity.this, getString(R.string.not_in_lesson), Toast.LENGTH_SHORT).show();
                                                    statusTv.setText(student.getFullName() + "\n" + getString(R.string.not_in_lesson_text));
                                                } else {
                                                    // Builds parallel lists of SSIDs and whether each
                                                    // one meets the threshold. For example, with class
                                                    // size 0 the threshold is 3, so level 4 records true
                                                    // and level 2 records false.
                                                    List<String> wifisssid = new ArrayList<>();
                                                    List<Boolean> wifissignals = new ArrayList<>();
                                                    for(ScanResult scanResult : wifis){
                                                        wifisssid.add(scanResult.SSID);
                                                        int level = WifiManager.calculateSignalLevel(scanResult.level, 5);
                                                        wifissignals.add(level >= WIFI_SIGNAL_FOR_SMALL_CLASS - current.getClassSize());

                                                    }

                                                    student.setWifis(wifisssid);
                                                    student.setWifisSignal(wifissignals);
                                                    student.setPhoneId(android_id);


                                                    // The messaging token is fetched and stored on the
                                                    // student before the same read-modify-write
                                                    // transaction records the pending check-in.
                                                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                                                        @Override
                                                        public void onSuccess(InstanceIdResult instanceIdResult) {
                                                            final String token = instanceIdResult.getToken();
                                                            student.setToken(token);
                                                            final DocumentReference courseRef = db.collection("courses").document(current.getSheet().getId());

                                                            db.runTransaction(new Transaction.Function<Void>() {
                                                                @Override
                                                                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                                                                    DocumentSnapshot documentSnapshot = transaction.get(courseRef);
                                                                    Course course = documentSnapshot.toObject(Course.class);
                                                                    List<Student> students = course.getStudents();
                                                                    students.set(students.indexOf(student), student);
                                                                    transaction.update(courseRef, "students", students);
                                                                    // Success
                                                                    return null;
                                                                }
                                                            })
                                                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                        @Override
                                                                        public void onSuccess(Void aVoid) {
                                                                            progressDialog.dismiss();

                                                                            // Pending status leaves the status line clickable,
                                                                            // so the student can still refresh.
                                                                            statusTv.setText(student.getFullName() + " " + getString(R.string.check_in_pending));
                                                                            FirebaseMessaging.getInstance().subscribeToTopic(current.getSheet().getId());
                                                                        }
                                                                    });
                                                        }
                                                    });

                                                }


                                            }
                                        }

                                        @Override
                                        public void onFailure() {
                                            // Runs when a scan could not be started: GPS is
                                            // requested again and the user is asked to retry.
                                            LocationUtils locationUtils = new LocationUtils(CheckInActivity.this);
                                            locationUtils.turnOnGps();
                                            progressDialog.dismiss();
                                            Toast.makeText(CheckInActivity.this, getString(R.string.enable_gps_try_again), Toast.LENGTH_LONG).show();

                                        }
                                    }, WIFI_SIGNAL_FOR_SMALL_CLASS - current.getClassSize());

                                }
                            }
                        }

                        // No student matched the typed email, so the status shows the email with a
                        // retry hint.
                        if (found == false) {
                            statusTv.setText( em + " " + getString(R.string.not_found_in_course_click_retry));
                        }
                    }
                }).show();
    }

    /**
     * Returns false if any student in the course already carries this device's id, so one device
     * can check in only one student per course. A null id on either side never counts as a match.
     */
    private boolean isValidPhoneId(Course course) {

        List<Student> students = course.getStudents();
        for (Student student : students) {
            if (student.getPhoneId() != null && android_id != null && student.getPhoneId().equals(android_id)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Returns the SSID of the Wi-Fi network the device is currently connected to.
     */
    private String getWifiName() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        return wifiInfo.getSSID();
    }
    /**
     * True when the connected network's SSID string equals the given name exactly.
     */
    private boolean checkHotSpot(String hotSpotSSID) {

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        return hotSpotSSID.equals(ssid);
    }


}
