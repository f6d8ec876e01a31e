/*
 * Receives Firebase push messages and turns each into a local notification that opens
 * MainActivity. onNewToken stores the device token in PrefManger twice: first the value read
 * synchronously, then the one from the instance-ID task. onMessageReceived reads type, subject_id,
 * title and message from the data map. It unwraps a JSON-encoded title or message to its "ar"
 * entry and packs the routing fields into an Intent. It then passes everything to
 * showNotification, which posts under a fixed channel and a fixed notification id.
 */
package com.garvavia.yoursale.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.views.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    String TAG = "MyFMS";
    private PrefManger prefManger;

    @Override
    public void onNewToken(String token) {

        prefManger = new PrefManger(this);
        String fcmToken =   FirebaseInstanceId.getInstance().getToken();
        prefManger.setFireBaseToken(fcmToken);
        AppLogger.log("Token", fcmToken);

        // When the task result arrives it replaces the synchronously fetched value and is logged
        // under its own tag.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        prefManger.setFireBaseToken(newToken);
                        AppLogger.log("Tokensxx", newToken);
                    }
                });
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        AppLogger.log("onMessageReceived", "onMessageReceived");
        AppLogger.log("onMessageReceived", "==>" + remoteMessage.getData());


        // These empty defaults survive only when the data map is null; a key absent from the map
        // gives null from get, and that null is put into the extras.
        String type = "";
        String subject_id = "";
        if (remoteMessage.getData() != null) {
            type = remoteMessage.getData().get("type");
            subject_id = remoteMessage.getData().get("subject_id");
        }
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // fromNotification marks the launch; type and subject_id are passed through unchanged.
        intent.putExtra("fromNotification", true);
        intent.putExtra("type", type);
        intent.putExtra("subject_id", subject_id);


        // Localized payloads arrive as JSON objects keyed by language; the Arabic text is shown
        String title = remoteMessage.getData().get("title");
        if (title != null && title.startsWith("{"))
            try {
                // getString throws when the text is not valid JSON or has no "ar" key, and both
                // cases blank the title rather than showing raw JSON; a plain value such as "Sale"
                // never reaches this parse.
                title = new JSONObject(title).getString("ar");
            } catch (JSONException e) {
                e.printStackTrace();
                title = "";
            }
        String message = remoteMessage.getData().get("message");
        // Same unwrapping for the body: a value shaped like {"ar":"...","en":"..."} becomes its ar
        // string.
        if (message != null && message.startsWith("{"))
            try {
                message = new JSONObject(message).getString("ar");
            } catch (JSONException e) {
                e.printStackTrace();
                message = "";
            }


        showNotification(getApplicationContext(), title, message, intent);


    }

    @Override
    public void onDeletedMessages() {

        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String msgId) {

    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
    }


    public void showNotification(Context context, String title, String message, Intent intent) {

        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; calling createNotificationChannel again with the same
        // id on every message does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Channel Name", importance);
            notifManager.createNotificationChannel(notificationChannel);

        }
        // NotificationCompat ignores the channel id on versions before API 26.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "channel-01")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                ;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest message's type and subject_id.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);
        // With a fixed id of 1, each new notification replaces the previous one instead of
        // stacking.
        int mNotificationId = 1;
        notifManager.notify(mNotificationId, builder.build());
    }


}
