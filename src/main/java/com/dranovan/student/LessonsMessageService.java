/*
 * Receives Firebase Cloud Messaging messages, including those for lesson topics that
 * CheckInActivity subscribes to. It logs the sender and any data payload. When a notification part
 * is present, it forwards the body as the "text" extra of a local "message_received" broadcast,
 * which CheckInActivity shows in its status line.
 */
package com.dranovan.student;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class LessonsMessageService extends FirebaseMessagingService {

    final String TAG = "LessonsMessageService";


    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Only messages with a notification part are forwarded; data-only messages are just
        // logged.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            Intent intent = new Intent("message_received");
            intent.putExtra("text", remoteMessage.getNotification().getBody());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }
}
