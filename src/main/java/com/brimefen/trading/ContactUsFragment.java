/*
 * Shows a contact phone number and e-mail address that a background task loads from the server
 * when the view is created. onCreateView binds the progress overlay and two text views, then
 * callHomeScreenData starts getContactDetail only when the network check passes, so with no
 * connection the overlay stays hidden and the fields keep their layout text. The task's
 * doInBackground fills its own jsonArray off the main thread, and onPostExecute, on the main
 * thread, hides the overlay and copies ContactNo and EmailID from the first array entry.
 */
package com.brimefen.trading;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brimefen.trading.utils.ClsCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ContactUsFragment shows the contact number and e-mail fetched from the server
 */
public class ContactUsFragment extends Fragment {

    RelativeLayout progress_container;
    TextView txtMobile, txtEmail;

    public ContactUsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);

        // These three fields must be bound before callHomeScreenData runs, because the task's
        // onPostExecute writes to them.
        progress_container = rootView.findViewById(R.id.progress_container);
        txtMobile = rootView.findViewById(R.id.txtMobile);
        txtEmail = rootView.findViewById(R.id.txtEmail);

        callHomeScreenData();

        return rootView;
    }

    /**
     * Returns the UserType stored in the "user" preferences, or null when that key is absent.
     */
    public String getUserType() {
        SharedPreferences myPrefs = getActivity().getSharedPreferences("user",
                Context.MODE_PRIVATE);
        Log.e("", "get User Type" + myPrefs.contains("UserType"));
        if (myPrefs.contains("UserType")) {
            return myPrefs.getString("UserType", "");
        } else {
            return null;
        }
    }

    public void callHomeScreenData() {
        if (ClsCommon.isNetworkAvailable(getActivity())) {
            progress_container.setVisibility(View.VISIBLE);
            // The argument array is handed unchanged to ClsCommon.getData; unlike the notification
            // request, no key and value pair follows the first string.
            new getContactDetail().execute("funContactDetail");
        }
    }

    public class getContactDetail extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;
        String response = "";
        /**
         * jsonArray starts empty and is replaced only when Message is empty, so onPostExecute
         * reads it only after a successful parse.
         */
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                response = ClsCommon.getData(arg0);

                Log.e("response", "RESPONSE " + response);

                // A server error marker or the NetworkException reply yields false without
                // parsing, so the views stay as they are.
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals(ClsCommon.InternetProblem)) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                }
                // A reply that is not a JSON object, or has no Message, throws here and falls to
                // the catch, which ends in false.
                jsonObject = new JSONObject(response);

                String Message = jsonObject.getString("Message");

                // Only an empty Message counts as success; any text there is a failure and Data is
                // not read.
                if (Message.equals("")) {
                    jsonArray = jsonObject.getJSONArray("Data");

                    return true;
                } else {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The overlay is hidden on every outcome before the result is applied.
            progress_container.setVisibility(View.GONE);
            if (success) {
                // Only the first entry is used; an empty array leaves both fields unchanged, and a
                // missing EmailID stops after ContactNo has already been set.
                if (jsonArray.length() > 0) {
                    try {
                        txtMobile.setText(jsonArray.getJSONObject(0).getString("ContactNo"));
                        txtEmail.setText(jsonArray.getJSONObject(0).getString("EmailID"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }

    }
}
