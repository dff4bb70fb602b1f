/*
 * Feeds push payloads straight to MyAndroidFirebaseMsgService.onMessageReceived and uses
 * Robolectric shadows to inspect what follows: the notifications posted, their tap intents, and
 * the broadcasts whose action is "<package>.MainActivity", which MainActivity registers for. No
 * backend runs. setUp only readies the host and creates the service. The three constant payloads
 * cover the Share, TargetAchieved and Normal types.
 */
package com.brimefen.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brimefen.trading.utils.MyAndroidFirebaseMsgService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAndroidFirebaseMsgServiceTest {

    /**
     * Each payload is a JSON object holding a Type and a Data array of one row. The Data array
     * alone is what the tap intent is expected to carry.
     */
    static final String SHARE = "{\"Type\":\"Share\",\"Data\":[{\"ShareName\":\"HDFC\",\"Price\":\"1650\",\"Decline\":\"1630\","
            + "\"Sl\":\"1610\",\"Target\":\"1700\",\"SecondTarget\":\"1740\",\"Time\":\"3 days\",\"Lot\":\"550\"}]}";
    static final String TARGET = "{\"Type\":\"TargetAchieved\",\"Data\":[{\"ShareName\":\"ITC\",\"Target\":\"470\","
            + "\"Profit\":\"8000\",\"ShareCreatedDate\":\"2026-12-01\"}]}";
    static final String NORMAL = "{\"Type\":\"Normal\",\"Data\":[{\"Notification Detail\":\"Markets close early today.\"}]}";

    Application application;
    MyAndroidFirebaseMsgService service;

    @Before
    public void setUp() {
        StandIn.host();
        application = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MyAndroidFirebaseMsgService.class).create().get();
    }

    /**
     * The payload goes under the "message" key. A null message leaves the bundle empty, which is
     * the data-only case.
     */
    private void push(String message) {
        Bundle data = new Bundle();
        if (message != null) {
            data.putString("message", message);
        }
        service.onMessageReceived(new RemoteMessage(data));
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The shadow keeps every broadcast sent during the test, so this count only grows. After the
     * i-th push it is i + 1.
     */
    private long broadcasts() {
        return shadowOf(application).getBroadcastIntents().stream()
                .filter(intent -> (application.getPackageName() + ".MainActivity").equals(intent.getAction())).count();
    }

    @Test
    public void eachTypePostsItsNotificationAndTellsMainActivity() throws Exception {
        // Each case holds the payload, the expected For extra, the title, and the start of the
        // text. The Normal payload has no ShareName, so its title is expected to be the fixed app
        // title.
        String[][] cases = {
                {SHARE, "Share", "HDFC", "Buy HDFC around 1650"},
                {TARGET, "TargetAchieved", "ITC", "Hurry ! We have achived target of ITC of 470."},
                {NORMAL, "Normal", "Brimefen Trading", "Markets close early today."}};
        for (int i = 0; i < cases.length; i++) {
            push(cases[i][0]);

            // Exactly one notification is expected in each round because cancelAll at the end of
            // the loop clears the previous one.
            assertEquals(1, posted().size());
            assertEquals(i + 1, broadcasts());
            Notification notification = posted().get(0);
            assertEquals(application.getString(R.string.default_notification_channel_id), notification.getChannelId());
            assertEquals(cases[i][2], notification.extras.getString(Notification.EXTRA_TITLE));
            assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(cases[i][3]));
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("Notification", tap.getStringExtra("From"));
            assertEquals(cases[i][1], tap.getStringExtra("For"));
            // Both sides are JSON text produced by the same library from the same Data array, so
            // they compare as strings.
            assertEquals(new JSONObject(cases[i][0]).getJSONArray("Data").toString(), tap.getStringExtra("Data"));
            ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    @Test
    public void olderNotificationOpensItsOwnMessage() throws Exception {
        // Two pushes of the same type are sent with different shares.
        push(SHARE);
        push(SHARE.replace("HDFC", "WIPRO"));

        // Each notification's tap intent must carry the Data whose ShareName matches that
        // notification's title, so the first one still opens HDFC after the second push.
        for (Notification notification : posted()) {
            String data = shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("Data");
            assertEquals(notification.extras.getString(Notification.EXTRA_TITLE),
                    new JSONArray(data).getJSONObject(0).getString("ShareName"));
        }
    }

    @Test
    public void dataWithoutMessagePostsNothing() {
        // A message with no "message" key must post nothing and must not notify MainActivity.
        push(null);

        assertEquals(0, posted().size());
        assertEquals(0, broadcasts());
    }

    @Test
    public void openMainActivityReloadsItsList() {
        // No backend runs, so the list cannot load. Only the fragment instance is compared.
        application.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("UserType", "Guest").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.idle();
        Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.container);

        // The push sends the broadcast, and the receiver calls showFragment with the shown item.
        // The idle runs delivery and the commit, which leaves a new instance of the same fragment
        // type.
        push(SHARE);
        StandIn.idle();
        Fragment after = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotSame(before, after);
        assertTrue(after instanceof ShareAddNotificationFragment);
    }
}
