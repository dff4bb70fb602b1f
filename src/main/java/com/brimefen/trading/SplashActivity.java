/*
 * Shows a splash screen, then registers the device's push token and checks the app version before
 * choosing the next screen. onCreate registers a local receiver for refreshed tokens, reads the
 * current token and the "user" preferences, and after SPLASH_TIME_OUT ms starts
 * DeviceIdRegistrationService with the token and runs CheckVersion. A newer server version prompts
 * an update through the store; an equal or older one sends users with a stored Username to
 * MainActivity and others to SignInActivity; a failure offers a retry. regid and pref are shared
 * between these callbacks.
 */
package com.brimefen.trading;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.brimefen.trading.utils.ClsCommon;
import com.brimefen.trading.utils.DeviceIdRegistrationService;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before registration and the version check start.
     */
    private static int SPLASH_TIME_OUT = 4000;
    String regid = "";
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();

        // Registered before the token is read, so a refreshed token that arrives later replaces
        // regid. It reaches SignInActivity only if it arrives before onPostExecute builds that
        // intent.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));

        // Can be null until Firebase has generated a token; tokenReceiver fills it in later.
        regid = FirebaseInstanceId.getInstance().getToken();

        // Must be set before getUserName runs in onPostExecute. It is set here, well ahead of the
        // delayed runnable.
        pref =
                getSharedPreferences("user",
                        MODE_PRIVATE);

        // The handler is tied to this activity, which lets onDestroy drop the pending runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, DeviceIdRegistrationService.class);
                intent.putExtra("regid", regid);
                startService(intent);
                callGetVersionDataService();
            }
        }, SPLASH_TIME_OUT);

    }

    @Override
    protected void onDestroy() {
        // Leaving during the splash starts neither the registration nor the version check.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    private void callGetVersionDataService() {
        new CheckVersion().execute("getAndroidVersion");
    }

    public class CheckVersion extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;
        String response = "";

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // The success response is a bare number string, for example "2.1"; any other reply
                // fails below and is handled like a network error.
                response = ClsCommon.getData(arg0);
                Log.d("response==", "RESPONSE " + response);
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                }
                if (response.equals(ClsCommon.InternetProblem)) {
                    noInternet = true;
                    return false;
                }
                noInternet = false;
                // Only checks that the reply is a number. The value is discarded, and
                // onPostExecute parses it again.
                Float.parseFloat(response);
            } catch (Exception e) {
                e.printStackTrace();
                noInternet = true;
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A server version above the installed one asks the user to update
            if (result && !(Float.parseFloat(response) <= ClsCommon.version)) {
                // Example: server "2.1" with installed 2.0 shows this prompt, while "2.0" with 2.0
                // goes on to routing. The dialog does not finish the activity, so after Cancel the
                // splash stays with nothing further scheduled.
                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this);
                    alertDialog.setMessage("Please update app.");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri
                                    .parse(ClsCommon.GoogleMarketLink));
                            // Tries GoogleMarketLink first, then googleURLShareLink, and shows a
                            // toast only when neither link opens.
                            if (!MyStartActivity(SplashActivity.this, marketIntent)) {
                                marketIntent
                                        .setData(Uri
                                                .parse(ClsCommon.googleURLShareLink));
                                if (!MyStartActivity(SplashActivity.this, marketIntent)) {
                                    Toast.makeText(
                                            SplashActivity.this,
                                            "Could not open Android market, please install the market app.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (result) {
                try {
                    // Routes on the "Username" key, which only SignInActivity's save after a
                    // successful login writes.
                    if (getUserName() != null) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SplashActivity.this, SignInActivity.class);
                        // Passes regid as it is at this moment, either the first token or the
                        // latest one broadcast.
                        intent.putExtra("deviceId",regid);
                        startActivity(intent);
                    }
                    // Finishing after the start keeps Back from returning to the splash.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (noInternet) {
                // Every false path in doInBackground sets noInternet, so this branch covers every
                // failure, a non-numeric reply included.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this);
                alertDialog.setMessage("Internet connection not available.");
                // Both Retry and cancelling the dialog start a fresh CheckVersion, so the user
                // cannot leave this loop from the dialog.
                alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new CheckVersion().execute("getAndroidVersion");
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        new CheckVersion().execute("getAndroidVersion");
                    }
                });
                alertDialog.show();
            }
        }

        /**
         * Returns false only when no installed app handles the intent, which lets the caller fall
         * back to the next link.
         */
        private boolean MyStartActivity(Context mContext, Intent aIntent) {
            try {
                mContext.startActivity(aIntent);
                return true;
            } catch (ActivityNotFoundException e) {

                return false;
            }
        }
    }

    /**
     * Declared here but assigned in onCreate.
     */
    SharedPreferences pref;

    /**
     * Returns null when "Username" was never stored, which sends the user to SignInActivity.
     */
    public String getUserName() {
        Log.e("", "get User Name" + pref.contains("Username"));

        if (pref.contains("Username")) {
            return pref.getString("Username", "");
        }
        return null;
    }

    /**
     * Replaces regid with the "token" extra of each local "tokenReceiver" broadcast. A token that
     * arrives after the registration service has started is not registered again here.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            regid = intent.getStringExtra("token");
        }
    };
}
