/*
 * Drives MainActivity under Robolectric and checks which fragment the container holds and which
 * rows its list shows for guests and registered users. Each test writes the "user" shared
 * preferences before the activity is built. StandIn.host() makes AsyncTasks run inline, so after
 * StandIn.idle() the results of the loads are bound to the views. The backend is started by the
 * tests that need it and stopped in tearDown. notificationOpensItsListAndMenuSwitches runs without
 * it and checks only fragment types.
 */
package com.brimefen.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Stays null for tests that run without a server, which is why tearDown checks it.
     */
    SoapBackend backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * Order matters here. host() readies the executor and Firebase, and commit() writes the
     * preferences synchronously, so both are in place before onCreate runs. A null userId makes
     * putString remove the key.
     */
    private static MainActivity open(String userType, String userId, Intent intent) {
        StandIn.host();
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("UserType", userType).putString("UserID", userId).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs pending main-looper messages so that results posted back by the inline loads reach
        // the views.
        StandIn.idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * clickMenuItem goes through onOptionsItemSelected, which commits a fragment replace. The idle
     * lets that commit and the new fragment's load finish before the container is read.
     */
    private static Fragment select(MainActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        StandIn.idle();
        return shown(activity);
    }

    /** Each row as "name / first line of details", with " / call sent text" where it shows. */
    private static List<String> rows(Fragment list) {
        RecyclerView recyclerView = list.getView().findViewById(R.id.recyclerView);
        // The "no data" layout and the RecyclerView must show exclusively. The next assert fails
        // if both are visible or neither is.
        boolean empty = list.getView().findViewById(R.id.rl_no_data_found).getVisibility() == View.VISIBLE;
        assertEquals(empty, recyclerView.getVisibility() != View.VISIBLE);
        List<String> rows = new ArrayList<>();
        // Only the attached children are read, not the adapter's count. Each details text is cut
        // to its first line and trimmed, so "Buy X around 142 ...\nmore" gives "Buy X around 142
        // ...".
        for (int i = 0; !empty && i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            TextView callSent = row.findViewById(R.id.notification_callsent_CreatedDate);
            rows.add(((TextView) row.findViewById(R.id.notification_share_name)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.notification_share_details)).getText().toString().split("\n")[0].trim()
                    + (callSent.getVisibility() == View.VISIBLE ? " / " + callSent.getText() : ""));
        }
        return rows;
    }

    @Test
    public void notificationOpensItsListAndMenuSwitches() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("From", "Notification").putExtra("For", "TargetAchieved");
        // The From and For extras steer onCreate to the target-achieved list even though no user
        // id is stored.
        MainActivity activity = open("Guest", null, intent);
        assertTrue(shown(activity) instanceof TargetAchievedNotificationFragment);

        assertTrue(select(activity, R.id.action_contact_us) instanceof ContactUsFragment);
    }

    @Test
    public void guestSeesTheNotificationsForEveryone() throws Exception {
        backend = StandIn.start();
        MainActivity activity = open("Guest", null, null);

        assertTrue(shown(activity) instanceof ShareAddNotificationFragment);
        assertEquals(Collections.singletonList("TATASTEEL / Buy TATASTEEL around 142 and Declined/Raised upto 138"),
                rows(shown(activity)));
        assertEquals(Collections.singletonList("RELIANCE / Hurry ! We have achived target of RELIANCE of 2950. / Call sent on 2026-12-02 09:45"),
                rows(select(activity, R.id.action_target_achieved)));
        // For a guest the backend has no normal notifications, so the no-data layout shows and
        // rows returns an empty list.
        assertEquals(Collections.emptyList(), rows(select(activity, R.id.action_notification)));
    }

    @Test
    public void userSeesTheirOwnNotificationsTooNewestFirst() throws Exception {
        backend = StandIn.start();
        // The backend keeps notifications addressed to "all" or to this UserID and sorts them by
        // CreatedDate in descending order. That puts this user's own call above the shared one.
        MainActivity activity = open("Registered", "7", null);

        assertEquals(Arrays.asList("INFY / Buy INFY around 1820 and Declined/Raised upto 1790",
                "TATASTEEL / Buy TATASTEEL around 142 and Declined/Raised upto 138"), rows(shown(activity)));
        assertEquals(Collections.singletonList("RELIANCE / Hurry ! We have achived target of RELIANCE of 2950. / Call sent on 2026-12-02 09:45"),
                rows(select(activity, R.id.action_target_achieved)));
        assertEquals(Collections.singletonList("Brimefen Trading / Your premium plan renews on 1 January."),
                rows(select(activity, R.id.action_notification)));
    }

    @Test
    public void contactUsShowsTheServerDetails() throws Exception {
        backend = StandIn.start();
        View contact = select(open("Guest", null, null), R.id.action_contact_us).getView();

        assertEquals("+91 22 4000 7788", ((TextView) contact.findViewById(R.id.txtMobile)).getText().toString());
        assertEquals("support@brimefen.example", ((TextView) contact.findViewById(R.id.txtEmail)).getText().toString());
    }

    @Test
    public void listsLoadedAfterTheUserLeftThemAreDropped() throws Exception {
        backend = StandIn.start();
        List<Runnable> loads = new ArrayList<>();
        StandIn.host();
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("UserType", "Registered").putString("UserID", "7").commit();
        // Each AsyncTask is held in loads instead of running. No list finishes loading until every
        // menu switch is done, including the contact screen's own load.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(activity, R.id.action_target_achieved);
        select(activity, R.id.action_notification);
        select(activity, R.id.action_contact_us);

        // Runs all the held loads late. The earlier lists' results must not replace or disturb the
        // contact screen, whose own load fills in the phone number.
        loads.forEach(Runnable::run);
        StandIn.idle();
        assertEquals("+91 22 4000 7788", ((TextView) shown(activity).getView().findViewById(R.id.txtMobile)).getText().toString());
    }

    @Test
    public void notificationTappedBeforeSignInShowsTheCallsForEveryone() throws Exception {
        backend = StandIn.start();
        // No user preferences are written, so the activity starts as it would before sign-in.
        StandIn.host();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("From", "Notification").putExtra("For", "Share");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        StandIn.idle();

        assertEquals(Collections.singletonList("TATASTEEL / Buy TATASTEEL around 142 and Declined/Raised upto 138"),
                rows(shown(activity)));
        // After loading, the progress container must be GONE as well as the rows being shown.
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.progress_container).getVisibility());
    }
}
