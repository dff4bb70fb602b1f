/*
 * Launches the app from its launcher entry under Robolectric against the local SOAP backend, waits
 * for the first activity to start another one, then builds that activity and prints the text of
 * each visible text view in its window. Nothing is asserted. The run prints either the activity it
 * stayed on or the screen it reached followed by that screen's texts.
 */
package com.brimefen.trading;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.SoapBackend;

/**
 * Starts the stand-in backend, launches the app from its launcher entry under Robolectric, its
 * host, and prints the screen reached and what it shows. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Starts the stand-in on a free port of 127.0.0.1 and points the service URL setting at it.
        SoapBackend backend = StandIn.start();
        // Registers FirebaseInitProvider under the app's authority before any activity is created.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.brimefen.trading.firebaseinitprovider");

        // The entry activity is whichever one the package manager resolves as the launcher. Its
        // class is loaded by name, and asSubclass throws ClassCastException if it is not an
        // Activity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        // Advances the paused main looper's clock by four seconds so that work posted with delays
        // inside that window runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = null;
        // Polls up to 100 times, 100 ms apart, which is about ten seconds of real time. Work on
        // other threads, such as network replies, does not follow the looper clock. Each pass
        // idles the looper so posted results are handled, then checks whether an activity was
        // started.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The server is closed before the next screen is built, so any request that screen makes
        // finds no server listening.
        backend.stop();
        if (next == null) {
            System.out.println("Still on " + splash.getLocalClassName());
            return;
        }
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen reached: " + screen.getLocalClassName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE skips its whole subtree. An
     * empty EditText prints its hint in parentheses, so an empty field hinted "Password" prints
     * "(Password)".
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : text.getHint().toString();
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (view instanceof EditText && text.length() == 0 ? "(" + hint + ")" : text.getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
