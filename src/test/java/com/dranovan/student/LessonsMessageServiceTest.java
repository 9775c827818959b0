/*
 * Checks that the manifest routes the messaging action to LessonsMessageService, and that the
 * service puts a pushed notification body into the status of a running CheckInActivity. Messages
 * arrive by starting the service with an intent, as the messaging host does, and then idling the
 * main looper.
 */
package com.dranovan.student;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LessonsMessageServiceTest {

    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Delivers the intent as the messaging host does. */
    private static void deliver(Intent intent) {
        // Creates the service and hands it the intent through onStartCommand with flags 0 and
        // start id 1, then idles the main looper so whatever the service posts reaches the
        // activity.
        Robolectric.buildService(LessonsMessageService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPushedNotificationShowsOnTheStatus() {
        // the messaging host starts the service that the manifest declares for its action
        Application app = RuntimeEnvironment.getApplication();
        Intent declared = new Intent(MESSAGING_EVENT).setPackage(app.getPackageName());
        assertEquals(LessonsMessageService.class.getName(),
                app.getPackageManager().queryIntentServices(declared, 0).get(0).serviceInfo.name);

        // The activity must be running before the push so there is a status view to update.
        CheckInActivity activity = CheckInActivityTest.launch();
        // The notification body extra becomes the status text.
        deliver(new Intent(MESSAGING_EVENT).putExtra("from", "/topics/s1").putExtra("gcm.notification.body", "Break until ten"));
        assertEquals("Break until ten", CheckInActivityTest.status(activity));

        // A message with only data extras and no notification body leaves the status unchanged.
        deliver(new Intent(MESSAGING_EVENT).putExtra("room", "12"));
        assertEquals("Break until ten", CheckInActivityTest.status(activity));

        // The new-token intent is checked through the last log line under the service's tag.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t1"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LessonsMessageService");
        assertEquals("Refreshed token", logs.get(logs.size() - 1).msg);
    }
}
