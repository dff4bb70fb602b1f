/*
 * Signs the user in against the server, stores the returned profile in the "user" preferences that
 * other screens read, and also offers guest entry. onCreate binds and styles the views and opens
 * indexPrefs. onClick checks the input and calls callSignInService, which starts getSigninService
 * with the credentials, the push token passed in by the launching intent, and the ANDROID_ID. On
 * success the task saves the profile in the background, then onPostExecute opens MainActivity and
 * finishes. Otherwise it shows the server message or a generic error in a Snackbar.
 */
package com.brimefen.trading;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.brimefen.trading.utils.ClsCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etUserName, etPassword;
    private CheckBox cbRemember;
    private RelativeLayout progress_container;

    private TextView txtSignin, txtSigninAsGuest;
    /**
     * Static and shared by every instance. It is assigned in onCreate, so onClick and the task
     * depend on onCreate having run first.
     */
    static SharedPreferences indexPrefs;

    Typeface mTypeface;
    private RelativeLayout coordinatorLayout;
    String deviceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Sent as "AndroidID". This is separate from the "deviceId" intent extra, which is sent as
        // "DeviceID".
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mTypeface = Typeface.createFromAsset(getAssets(), ClsCommon.FontType);

        getSupportActionBar().hide();
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        progress_container = findViewById(R.id.progress_container);

        etUserName = findViewById(R.id.etUserName);
        etUserName.setTypeface(mTypeface);
        etPassword = findViewById(R.id.etPassword);
        etPassword.setTypeface(mTypeface);
        cbRemember = findViewById(R.id.cbRemember);
        cbRemember.setTypeface(mTypeface);

        txtSignin = findViewById(R.id.txtSignin);
        txtSignin.setTypeface(mTypeface);
        txtSignin.setOnClickListener(this);

        txtSigninAsGuest = findViewById(R.id.txtSigninAsGuest);
        txtSigninAsGuest.setTypeface(mTypeface);
        txtSigninAsGuest.setOnClickListener(this);

        indexPrefs = getSharedPreferences("user", MODE_PRIVATE);

    }

    public void messageToUser(String message) {
        Log.e("messageToUser", "messageToUser");
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The username is checked before the password, so only the first empty field is reported.
        // Text made only of spaces counts as filled.
        if (id == R.id.txtSignin) {
            if (etUserName.getText().toString().isEmpty()) {
                messageToUser("Please enter username.");
            } else if (etPassword.getText().toString().isEmpty()) {
                messageToUser("Please enter password.");
            } else {
                callSignInService();
            }
        }

        if (id == R.id.txtSigninAsGuest) {
            // Guest entry stores only UserType "Guest", with no UserID or Username. The
            // notification fragment therefore sends "0", and SplashActivity, which routes on
            // Username, brings a guest back here on the next launch. commit writes synchronously
            // before MainActivity starts.
            SharedPreferences.Editor indexEditor = indexPrefs.edit();
            indexEditor.putString("UserType", "Guest");
            indexEditor.commit();
            startActivity(new Intent(SignInActivity.this, MainActivity.class));
            finish();

        }
    }

    private void callSignInService() {
        // Without a network nothing starts and the user gets no message.
        if (ClsCommon.isNetworkAvailable(SignInActivity.this)) {
            progress_container.setVisibility(View.VISIBLE);
            // The arguments are a function name followed by name/value pairs. DeviceID is the push
            // token SplashActivity put in the intent.
            new getSigninService().execute("funSignin",
                    "UserName", etUserName.getText().toString(),
                    "Password", etPassword.getText().toString(), "DeviceID",
                    getIntent().getStringExtra("deviceId"), "DeviceType", "Android",
                    "AndroidID", deviceId);
        }
    }

    /**
     * Reads every field from the first Data entry. A missing key throws before commit, so nothing
     * is saved. "UserType" is put twice in one editor and the later "Registered" wins, so the
     * server's value is never stored. "IsCheck" records the remember box.
     */
    private void saveDataInSharePreference(JSONArray jsonArray) throws JSONException {
        SharedPreferences.Editor editor = indexPrefs.edit();
        editor.putString("Username", etUserName.getText().toString());
        editor.putString("UserID", jsonArray.getJSONObject(0).getString("UserID"));
        editor.putString("EmailID", jsonArray.getJSONObject(0).getString("EmailID"));
        editor.putString("MobileNo", jsonArray.getJSONObject(0).getString("MobileNo"));
        editor.putString("UserType", jsonArray.getJSONObject(0).getString("UserType"));
        editor.putString("CreatedBy", jsonArray.getJSONObject(0).getString("CreatedBy"));
        editor.putString("CreatedDate", jsonArray.getJSONObject(0).getString("CreatedDate"));
        editor.putBoolean("IsCheck", cbRemember.isChecked());
        editor.putString("UserType", "Registered");
        editor.commit();
    }


    public class getSigninService extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;
        String response = "";
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                response = ClsCommon.getData(arg0);
                Log.e("response", "RESPONSE " + response);
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                }
                if (response.equals(ClsCommon.InternetProblem)) {
                    noInternet = true;
                    return false;
                }
                noInternet = false;
                jsonObject = new JSONObject(response);
                // Only the exact text "Login Successfully" counts as success. Any other message
                // returns true so onPostExecute can show it; for example "Invalid password"
                // appears in the Snackbar.
                if (jsonObject.getString("Message").equals("Login Successfully")) {
                    jsonArray = jsonObject.getJSONArray("Data");
                    saveDataInSharePreference(jsonArray);
                } else {
                    jsonArray = new JSONArray();
                    return true;
                }
            } catch (Exception e) {
                // A network, parse or save failure returns false, which shows the generic
                // "Something went wrong!." message.
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            // Hides the progress overlay if the task is cancelled, since onPostExecute will not
            // run then.
            progress_container.setVisibility(View.GONE);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress_container.setVisibility(View.GONE);
            if (result) {
                try {
                    // Reads the message again from the jsonObject kept by doInBackground. A true
                    // result always comes after a successful parse, so that object holds the
                    // server's reply.
                    if (jsonObject.getString("Message").equals("Login Successfully")) {
                        Intent intent1 = new Intent(SignInActivity.this,
                                MainActivity.class);
                        startActivity(intent1);
                        finish();
                    }else {
                        messageToUser(jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                messageToUser("Something went wrong!.");
            }
        }
    }
}
