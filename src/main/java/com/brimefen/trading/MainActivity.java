package com.brimefen.trading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Shows the share calls, targets achieved, notices and contact screens, one at a time, chosen
 * from the options menu.
 */
public class MainActivity extends AppCompatActivity {

    int shownItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A tapped notification names the list to open.
        String type = "Notification".equals(getIntent().getStringExtra("From")) ? getIntent().getStringExtra("For") : "";
        if ("TargetAchieved".equals(type)) {
            showFragment(R.id.action_target_achieved);
        } else if ("Normal".equals(type)) {
            showFragment(R.id.action_notification);
        } else {
            showFragment(R.id.action_share);
        }

        // MyAndroidFirebaseMsgService sends this after each push.
        registerReceiver(notificationReceiver, new IntentFilter(getPackageName() + ".MainActivity"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        showFragment(item.getItemId());
        return true;
    }

    /**
     * Replaces the shown screen with a new one for the menu item, which loads its data again.
     */
    private void showFragment(int itemId) {
        shownItemId = itemId;
        Fragment fragment;
        if (itemId == R.id.action_target_achieved) {
            fragment = new TargetAchievedNotificationFragment();
        } else if (itemId == R.id.action_notification) {
            fragment = new NotificationFragment();
        } else if (itemId == R.id.action_contact_us) {
            fragment = new ContactUsFragment();
        } else {
            fragment = new ShareAddNotificationFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showFragment(shownItemId);
        }
    };
}
