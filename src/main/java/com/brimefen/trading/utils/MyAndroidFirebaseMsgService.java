/*
 * Turns Firebase Cloud Messaging data messages into system notifications and forwards new FCM
 * tokens inside the app. onMessageReceived passes the data payload's "message" string to
 * createNotification, which parses it as JSON, calls sendNotification, and then sends a broadcast
 * whose action is the package name plus ".MainActivity". sendNotification picks one of three
 * layouts from the JSON "Type" value ("Share", "TargetAchieved", "Normal"), reads fields from the
 * first element of the "Data" array, and posts a notification that opens MainActivity with the
 * extras "From", "For" and "Data". On Android O and later it first makes sure a high-importance
 * channel exists; on older versions the notification is built without a channel. Every failure is
 * caught in createNotification, so a bad payload posts nothing.
 */
package com.brimefen.trading.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brimefen.trading.MainActivity;
import com.brimefen.trading.R;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAndroidFirebaseMsgService extends FirebaseMessagingService {
    /**
     * Fetched lazily in sendNotification and kept for later messages; the branches below also
     * reassign it just before calling notify.
     */
    private NotificationManager mNotificationManager;
    private static final String TAG = "MyAndroidFCMService";
    /**
     * Holds the most recent message string; it is instance state, so each incoming message
     * overwrites it.
     */
    String tempString;
    /**
     * Rebuilt for each non-empty message as a one-element array holding the parsed object; the
     * previous contents are discarded.
     */
    JSONArray notificationJsonData = null;

    int count = 0;

    /**
     * Only the "message" key of the data payload is read. If that key is absent, get returns null,
     * and createNotification's isEmpty call throws a NullPointerException that its catch block
     * absorbs, so nothing is shown.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.e("onMessageReceived", "onMessageReceived");
        createNotification(message.getData().get("message"));

    }

    /**
     * Hands a new token to SplashActivity's tokenReceiver.
     */
    @Override
    public void onNewToken(String token) {
        Log.e("onNewToken", "onNewToken");
        // The action string must match the one the receiving side registers. LocalBroadcastManager
        // delivers only to receivers in this app's process, never to other apps.
        Intent intent = new Intent("tokenReceiver");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * All exceptions are caught here, whether from a null message, text that is not a JSON object,
     * a missing key or an unknown layout field. When sendNotification throws, the broadcast below
     * is skipped, so it fires only after a notification has been posted or an unmatched Type was
     * ignored.
     */
    private void createNotification(String message) {


        try {
            // A null message throws here and goes to the catch; an empty string skips all work
            // with no log, notification or broadcast.
            if (!message.isEmpty()) {


                tempString = message;
                Log.e("JSON DATA string", "JSON DATA" + tempString);

                if (tempString != null && tempString.length() > 0) {
                    // Throws JSONException if the string is not a JSON object, which aborts before
                    // sendNotification is reached.
                    JSONObject jsonObj = new JSONObject(tempString);
                    notificationJsonData = new JSONArray();
                    notificationJsonData.put(jsonObj);
                    Log.i("JSON DATA", "JSON DATA in Array" + notificationJsonData.toString());
                }

                // sendNotification parses the same string again for itself, so the object built
                // above is not passed on.
                sendNotification(tempString, true);

                // This is an app-wide broadcast rather than a local one; its action is computed at
                // runtime. For a package named com.brimefen.trading the action becomes
                // "com.brimefen.trading.MainActivity".
                Intent intent = new Intent();
                intent.setAction(getPackageName() + ".MainActivity");
                sendBroadcast(intent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each branch builds its message text and title with getString calls on Data[0] before it
     * posts anything. A missing "Type", an empty "Data" array or any missing field therefore
     * throws JSONException with no notification posted. A Type that matches none of the three
     * strings falls through silently, and only the first element of "Data" is ever displayed.
     */
    private void sendNotification(String messageBody, boolean isNotify) throws JSONException {
        // The channel id is also passed to each O-path builder; it must match the channel created
        // below, or the notification is not shown on O and later.
        String id = getString(R.string.default_notification_channel_id);

        String title = getString(R.string.default_notification_channel_title);

        Log.e(" sendNotification ", "JSON DATA" + messageBody);

        // getString converts numbers to text, so numeric fields such as Price can arrive as JSON
        // numbers or strings.
        JSONObject jsonObject = new JSONObject(messageBody);

        // nextInt(1000) yields 0 to 999, so notifyID falls in 10 to 1009. Two messages that draw
        // the same ID replace each other's notification, and their PendingIntents share a request
        // code.
        Random r = new Random();
        // generate Random no for Notification ID
        int notifyID = r.nextInt(1000) + 10;

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notification_tone);

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // From O onward, the channel's sound, vibration and importance govern how the notification
        // behaves. The builder's setSound, setVibrate and setPriority only take effect on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(id);
            // The channel is created only once per install. After that, Android keeps the
            // user-visible settings, so editing the vibration or sound here does not change an
            // existing channel unless the channel id string changes.
            if (mChannel == null) {
                mChannel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_HIGH);

                // Configure the notification channel.
                mChannel.enableVibration(true);
                // The pattern alternates off and on durations in milliseconds, starting with a
                // delay: wait 100, vibrate 200, pause 300, vibrate 400, and so on. The whole
                // pattern lasts 100+200+300+400+500+400+300+200+400 = 2800 ms.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                // USAGE_NOTIFICATION sets the audio stream the sound plays on. A channel sound
                // needs AudioAttributes rather than the stream type used before O.
                mChannel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                mNotificationManager.createNotificationChannel(mChannel);

            }
            //Builds notification and issues it.

            if (jsonObject.getString("Type").equals("Share")) {
                // Reads eight keys from Data[0]. For example, ShareName "ABC", Price 100, Decline
                // 95, Sl 90, Target 110, SecondTarget 120, Time "1 Day" and Lot 50 give "Buy ABC
                // around 100 and Declined/Raised upto 95 \nSL of 90\nTarget of 110 and 120\nTime
                // Frame 1 Day\nLot 50".
                String msg = "Buy " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareName") + " around " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Price") + " and Declined/Raised upto " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Decline") + " \nSL of " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Sl") + "\nTarget of " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Target") + " and " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("SecondTarget") + "\nTime Frame " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Time") + "\nLot " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Lot");

                // On O and later this builder is tied to the channel by id; the vibration pattern
                // set here repeats the channel's pattern.
                NotificationCompat.Builder nb = new NotificationCompat.Builder(this, id)
                        .setAutoCancel(true)
                        .setContentTitle(jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareName"))
                        .setSmallIcon(R.drawable.ic_stat_pushbots_sicon)
                        .setSound(soundUri)
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        .setLargeIcon(bm)
                        .setContentText(msg);

                // When collapsed, the notification shows the contentText on one line; when
                // expanded, BigTextStyle shows the full multi-line message and the title set here.
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(msg);
                bigText.setBigContentTitle(jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareName"));
                nb.setStyle(bigText);
                // PRIORITY_MAX affects heads-up display only below O; on newer versions the
                // channel's IMPORTANCE_HIGH decides it.
                nb.setPriority(NotificationCompat.PRIORITY_MAX);


                Intent resultIntent = null;

                // Create pending intent and wrap our intent
                PendingIntent resultPendingIntent;
                resultIntent = new Intent(this.getApplicationContext(), MainActivity.class);

                resultIntent.putExtra("From", "Notification");
                resultIntent.putExtra("For", "Share");
                // The whole "Data" array is serialized, so MainActivity receives every element,
                // even though the notification shows only index 0. "For" tells it which of the
                // three layouts produced the intent.
                resultIntent.putExtra("Data", jsonObject.getJSONArray("Data").toString());

                // This ensures that navigating backward from the Activity leads out of
                // your application to the Home screen.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getApplicationContext());
                // Adds the back stack for the Intent (but not the Intent itself)
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                // Extras do not count toward PendingIntent identity, so each notification's ID is its
                // request code; else FLAG_UPDATE_CURRENT would give older notifications the newest
                // extras.
                resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                notifyID,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                nb.setContentIntent(resultPendingIntent);
                mNotificationManager =
                        (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Uses the random ID, so each message gets its own notification instead of
                // replacing the previous one, apart from an occasional ID collision.
                mNotificationManager.notify(notifyID, nb.build());

            } else if (jsonObject.getString("Type").equals("TargetAchieved")) {
                // Uses ShareName, Target, Profit and ShareCreatedDate from Data[0]. Any of these
                // keys being absent aborts the whole notification.
                String msg = "Hurry ! We have achived target of " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareName") + " of " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Target") + ".\nif you have bought it than you got profit " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Profit") + " in one lot\nCall sent on " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareCreatedDate") + ".";

                NotificationCompat.Builder nb = new NotificationCompat.Builder(this, id)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentTitle(jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareName"))
                        .setSmallIcon(R.drawable.ic_stat_pushbots_sicon)
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        .setLargeIcon(bm)
                        .setContentText(msg);

                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(msg);
                bigText.setBigContentTitle(jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareName"));
                nb.setStyle(bigText);
                nb.setPriority(NotificationCompat.PRIORITY_MAX);


                Intent resultIntent = null;

                // Create pending intent and wrap our intent
                PendingIntent resultPendingIntent;

                resultIntent = new Intent(this.getApplicationContext(), MainActivity.class);

                resultIntent.putExtra("From", "Notification");
                resultIntent.putExtra("For", "TargetAchieved");
                // Uses the same request-code scheme as the Share branch, so tapping an older
                // notification still delivers its own "Data" extras.
                resultIntent.putExtra("Data", jsonObject.getJSONArray("Data").toString());

                // This ensures that navigating backward from the Activity leads out of
                // your application to the Home screen.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getApplicationContext());
                // Adds the back stack for the Intent (but not the Intent itself)
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);

                // notifyID doubles as the request code for the same reason given in the Share
                // branch.
                resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                notifyID,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                nb.setContentIntent(resultPendingIntent);
                mNotificationManager =
                        (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(notifyID, nb.build());

            } else if (jsonObject.getString("Type").equals("Normal")) {
                // The key name contains a space and must match the payload exactly. This layout
                // shows the app name as its title and sets no vibration on the builder, so on O
                // and later vibration comes only from the channel.
                String msg = jsonObject.getJSONArray("Data").getJSONObject(0).getString("Notification Detail");

                NotificationCompat.Builder nb = new NotificationCompat.Builder(this, id)
                        .setAutoCancel(true)

                        .setSound(soundUri)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_stat_pushbots_sicon)
                        .setLargeIcon(bm)
                        .setContentText(msg);

                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(msg);
                bigText.setBigContentTitle(getResources().getString(R.string.app_name));
                nb.setStyle(bigText);
                nb.setPriority(NotificationCompat.PRIORITY_MAX);


                Intent resultIntent = null;

                // Create pending intent and wrap our intent
                PendingIntent resultPendingIntent;
                resultIntent = new Intent(this.getApplicationContext(), MainActivity.class);
                resultIntent.putExtra("From", "Notification");
                resultIntent.putExtra("For", "Normal");
                // "For" is set to "Normal" so MainActivity can tell this payload shape apart from
                // the share-based ones.
                resultIntent.putExtra("Data", jsonObject.getJSONArray("Data").toString());
                // This ensures that navigating backward from the Activity leads out of
                // your application to the Home screen.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getApplicationContext());
                // Adds the back stack for the Intent (but not the Intent itself)
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                notifyID,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                nb.setContentIntent(resultPendingIntent);
                mNotificationManager =
                        (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(notifyID, nb.build());
            }

        } else {
            // Below O there are no channels, so each builder uses the constructor without a
            // channel id. The builder's sound and priority then decide how the notification
            // alerts. This path repeats the three layouts above but sets no vibration pattern.
            if (jsonObject.getString("Type").equals("Share")) {
                String msg = "Buy " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareName") + " around " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Price") + " and Declined/Raised upto " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Decline") + " \nSL of " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Sl") + "\nTarget of " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Target") + " and " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("SecondTarget") + "\nTime Frame " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Time") + "\nLot " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Lot");

                // Unlike the O path, these builders take the application context; either context
                // works for building a notification.
                NotificationCompat.Builder nb = new NotificationCompat.Builder(getApplicationContext())
                        .setAutoCancel(true)
                        .setContentTitle(jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareName"))
                        .setSmallIcon(R.drawable.ic_stat_pushbots_sicon)
                        .setSound(soundUri)
                        .setLargeIcon(bm)
                        .setContentText(msg);

                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(msg);
                bigText.setBigContentTitle(jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareName"));
                nb.setStyle(bigText);
                nb.setPriority(NotificationCompat.PRIORITY_MAX);


                Intent resultIntent = null;

                // Create pending intent and wrap our intent
                PendingIntent resultPendingIntent;
                resultIntent = new Intent(this.getApplicationContext(), MainActivity.class);

                resultIntent.putExtra("From", "Notification");
                resultIntent.putExtra("For", "Share");
                // The extras match the O path's Share branch, so MainActivity handles a tap the
                // same way on every Android version.
                resultIntent.putExtra("Data", jsonObject.getJSONArray("Data").toString());

                // This ensures that navigating backward from the Activity leads out of
                // your application to the Home screen.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getApplicationContext());
                // Adds the back stack for the Intent (but not the Intent itself)
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                notifyID,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                nb.setContentIntent(resultPendingIntent);
                mNotificationManager =
                        (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Posting with the same notifyID as the PendingIntent request code keeps each
                // notification paired with its own tap intent.
                mNotificationManager.notify(notifyID, nb.build());

            } else if (jsonObject.getString("Type").equals("TargetAchieved")) {
                // This message is built from the same four fields as the O-path TargetAchieved
                // branch, so both paths show identical text.
                String msg = "Hurry ! We have achived target of " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareName") + " of " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Target") + ".\nif you have bought it than you got profit " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("Profit") + " in one lot\nCall sent on " + jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareCreatedDate") + ".";

                NotificationCompat.Builder nb = new NotificationCompat.Builder(getApplicationContext())
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentTitle(jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareName"))
                        .setSmallIcon(R.drawable.ic_stat_pushbots_sicon)
                        .setLargeIcon(bm)
                        .setContentText(msg);

                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(msg);
                bigText.setBigContentTitle(jsonObject.getJSONArray("Data").getJSONObject(0).getString("ShareName"));
                nb.setStyle(bigText);
                nb.setPriority(NotificationCompat.PRIORITY_MAX);


                Intent resultIntent = null;

                // Create pending intent and wrap our intent
                PendingIntent resultPendingIntent;

                resultIntent = new Intent(this.getApplicationContext(), MainActivity.class);

                resultIntent.putExtra("From", "Notification");
                resultIntent.putExtra("For", "TargetAchieved");
                // The "Data" extra carries the full array string, which MainActivity has to parse
                // again.
                resultIntent.putExtra("Data", jsonObject.getJSONArray("Data").toString());

                // This ensures that navigating backward from the Activity leads out of
                // your application to the Home screen.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getApplicationContext());
                // Adds the back stack for the Intent (but not the Intent itself)
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);

                resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                notifyID,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                // Without a content intent, tapping the notification would only dismiss it,
                // because of setAutoCancel; with it, the tap opens MainActivity on top of the
                // parent stack built above.
                nb.setContentIntent(resultPendingIntent);
                ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyID, nb.build());

            } else if (jsonObject.getString("Type").equals("Normal")) {
                // Needs the same "Notification Detail" key as the O path; if it is missing,
                // nothing is posted on older devices either.
                String msg = jsonObject.getJSONArray("Data").getJSONObject(0).getString("Notification Detail");

                NotificationCompat.Builder nb = new NotificationCompat.Builder(getApplicationContext())
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_stat_pushbots_sicon)
                        .setLargeIcon(bm)
                        .setContentText(msg);

                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(msg);
                bigText.setBigContentTitle(getResources().getString(R.string.app_name));
                nb.setStyle(bigText);
                nb.setPriority(NotificationCompat.PRIORITY_MAX);


                Intent resultIntent = null;

                // Create pending intent and wrap our intent
                PendingIntent resultPendingIntent;
                resultIntent = new Intent(this.getApplicationContext(), MainActivity.class);
                resultIntent.putExtra("From", "Notification");
                resultIntent.putExtra("For", "Normal");
                // Like the other branches, it passes the serialized "Data" array along with the
                // "From" and "For" markers.
                resultIntent.putExtra("Data", jsonObject.getJSONArray("Data").toString());
                // This ensures that navigating backward from the Activity leads out of
                // your application to the Home screen.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getApplicationContext());
                // Adds the back stack for the Intent (but not the Intent itself)
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                notifyID,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                // The system service is looked up again for this call rather than read from the
                // cached field, which leaves mNotificationManager unchanged on this path.
                nb.setContentIntent(resultPendingIntent);
                ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyID, nb.build());

            }
        }
    }

}
