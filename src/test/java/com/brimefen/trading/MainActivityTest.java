package com.brimefen.trading;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void notificationOpensItsListAndMenuSwitches() {
        StandIn.host();
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("UserType", "Guest").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("From", "Notification").putExtra("For", "TargetAchieved");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        StandIn.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TargetAchievedNotificationFragment);

        shadowOf(activity).clickMenuItem(R.id.action_contact_us);
        StandIn.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContactUsFragment);
    }
}
