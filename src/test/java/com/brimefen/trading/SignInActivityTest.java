/*
 * Fills in and clicks SignInActivity's form against the local SOAP backend, then checks the "user"
 * shared preferences, the started activity, and the snackbar text. setUp starts the backend before
 * building the activity with a deviceId extra. The backend's funSignin answers the error marker if
 * DeviceID, DeviceType or AndroidID is missing.
 */
package com.brimefen.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    SoapBackend backend;
    SignInActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.host();
        backend = StandIn.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class).putExtra("deviceId", "token-1");
        activity = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    /**
     * The idle after the click delivers the inline request's result on the main looper.
     */
    private void signIn(String userName, String password) {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.txtSignin).performClick();
        StandIn.idle();
    }

    /**
     * Reads the text view of the Material snackbar shown over the activity. Without a snackbar the
     * lookup gives null and the cast call throws.
     */
    private String snackbar() {
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private void assertMainStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensMain() {
        // The backend matches the user name ignoring case and surrounding spaces, and compares the
        // password exactly. On success it returns the user row without UserName and Password,
        // which the activity stores.
        signIn("ravi", "ravi@123");

        assertEquals("ravi", user().getString("Username", null));
        assertEquals("7", user().getString("UserID", null));
        assertEquals("ravi@mail.example", user().getString("EmailID", null));
        assertEquals("9820011223", user().getString("MobileNo", null));
        assertEquals("Registered", user().getString("UserType", null));
        assertMainStarted();
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        // The backend answers Message "Invalid password." with empty Data. The activity shows that
        // text as it is and stores no user.
        signIn("ravi", "wrong");

        assertEquals("Invalid password.", snackbar());
        assertTrue(!user().contains("UserID"));
    }

    @Test
    public void emptyUsernameIsAskedFor() {
        // The backend never sends this message, so it comes from the activity's own check.
        signIn("", "ravi@123");

        assertEquals("Please enter username.", snackbar());
    }

    @Test
    public void unreachableServerShowsSomethingWentWrong() {
        // Closing the server makes the request fail to connect. Nulling the field keeps tearDown
        // from stopping it a second time.
        backend.stop();
        backend = null;
        signIn("ravi", "ravi@123");

        assertEquals("Something went wrong!.", snackbar());
    }

    @Test
    public void guestIsStoredAndOpensMain() {
        // No idle follows the click, so the guest path must store the type and start MainActivity
        // within the click itself.
        activity.findViewById(R.id.txtSigninAsGuest).performClick();

        assertEquals("Guest", user().getString("UserType", null));
        assertMainStarted();
    }
}
