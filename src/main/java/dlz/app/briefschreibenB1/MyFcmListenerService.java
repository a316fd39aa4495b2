/*
 * Turns each incoming push message into a system notification. onMessageReceived takes "message"
 * and "post_id" from the data payload and hands them to sendNotification. That method picks the
 * screen to open, wraps it in a one-shot pending intent, makes sure the channel exists on API 26
 * and later, and posts the notification.
 */
package dlz.app.briefschreibenB1;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String CHANNEL_ID =  "brief_schreiben";
    private static final String CHANNEL_NAME = "Brief schreiben";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> messages= remoteMessage.getData();
        // Either key may be absent, in which case get returns null; a null post_id routes the tap
        // to MainActivity.
        String message = messages.get("message");
        String post_id = messages.get("post_id");
        sendNotification(getBaseContext(), message, post_id);
    }

    private void sendNotification(Context context, String messageBody, String post_id) {

        Intent intent;
        // Whole seconds since the epoch, reduced modulo Integer.MAX_VALUE so the cast cannot
        // overflow; for example 5,500 ms gives 5. Messages arriving within the same second share
        // an id, so the later one replaces the earlier notification.
        int notify_id = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
        if (post_id != null){
            intent = new Intent(context, SingleItems.class);
            // Sent as a String; SingleItems parses it back into its int id.
            intent.putExtra("post_id",post_id);
        }
        else{
            intent= new Intent(context, MainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // notify_id also serves as the request code, which keeps pending intents from different
        // seconds apart. FLAG_ONE_SHOT lets each one fire only once.
        PendingIntent pendingIntentToOpen = PendingIntent.getActivity(context, notify_id, intent, PendingIntent.FLAG_ONE_SHOT);



        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        String app_name = getResources().getString(R.string.app_name);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.trans)
                        .setContentTitle(app_name)
                        .setContentText(messageBody)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntentToOpen);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel whose id already exists changes
        // nothing, so repeating this for every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(notify_id , notificationBuilder.build());
    }
}
