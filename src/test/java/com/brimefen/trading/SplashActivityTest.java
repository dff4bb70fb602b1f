/*
 * Launches SplashActivity with and without the backend running and checks the dialogs it shows and
 * the services and activities it starts. launch() moves the main looper clock on by four seconds
 * so that delayed work posted within that window runs. Tests that vary the version edit the
 * backend's data before launching, because getAndroidVersion reads it on every call.
 */
package com.brimefen.trading;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brimefen.trading.utils.DeviceIdRegistrationService;
import com.brimefen.trading.utils.MyAndroidFirebaseMsgService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    SoapBackend backend;

    /**
     * Readies Firebase and inline AsyncTasks before each activity is built.
     */
    @Before
    public void setUp() {
        StandIn.host();
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    private SplashActivity launch() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void networkErrorShowsRetryWhichAsksAgain() throws Exception {
        // No server is listening yet, so the version request fails and the retry dialog shows.
        SplashActivity activity = launch();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Internet connection not available.", message(dialog));

        // The server is started only after the failure. Pressing the positive button must ask
        // again, and this time the answer leads to sign-in.
        backend = StandIn.start();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newUserGoesToSignInWithDeviceIdAfterRegistrationStarts() throws Exception {
        backend = StandIn.start();
        SplashActivity activity = launch();

        // With no stored user name, the registration service gets a regid extra and sign-in gets a
        // deviceId extra.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DeviceIdRegistrationService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.hasExtra("regid"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("deviceId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedUsernameGoesToMain() throws Exception {
        backend = StandIn.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("Username", "ravi").commit();

        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newerServerVersionAsksToUpdateAndCancelGoesNowhere() throws Exception {
        backend = StandIn.start();
        // Changing the shared JSONObject takes effect without restarting the server. With "2.1"
        // the app must ask for an update.
        backend.data.put("version", "2.1");
        SplashActivity activity = launch();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please update app.", message(dialog));
        // The negative button must dismiss the dialog without starting any activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A version that is not a number gets the same retry dialog as a failed request.
     */
    @Test
    public void versionThatIsNotANumberShowsRetry() throws Exception {
        backend = StandIn.start();
        backend.data.put("version", "");
        launch();

        assertEquals("Internet connection not available.", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void newPushTokenIsTheRegisteredId() throws Exception {
        backend = StandIn.start();
        // The new token arrives after the activity is created but before the looper clock moves,
        // so registration must use that token rather than an older one.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Robolectric.buildService(MyAndroidFirebaseMsgService.class).create().get().onNewToken("token-new");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals("token-new", shadowOf(activity).getNextStartedService().getStringExtra("regid"));
    }

    @Test
    public void registrationServiceSendsTheDeviceId() throws Exception {
        backend = StandIn.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceIdRegistrationService.class)
                .putExtra("regid", "token-1234");
        // The test checks the backend right after startCommand returns, so the service's request
        // must have reached the server by then.
        Robolectric.buildService(DeviceIdRegistrationService.class, intent).create().startCommand(0, 1);

        assertTrue(backend.devices.contains("token-1234"));
    }
}
