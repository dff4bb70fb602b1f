/*
 * Loads the current user's notifications from the server and lists only the share recommendations
 * among them. onCreateView binds the progress overlay, the list and the empty-state view, then
 * callHomeScreenData reads the user type and ID from the "user" preferences and starts
 * getNotificationList. That task fetches and filters off the UI thread, and its onPostExecute
 * hides the progress view and either installs a NotificationAdapter over the filtered array or
 * shows the empty state. The adapter turns each JSON entry into a card whose text depends on the
 * entry's "Type" field.
 */
package com.brimefen.trading;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimefen.trading.utils.ClsCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareAddNotificationFragment extends Fragment {
    RelativeLayout progress_container;
    RecyclerView rvNotification;
    RelativeLayout rl_no_data_found;

    public ShareAddNotificationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The three views must be bound before callHomeScreenData runs, because it shows
        // progress_container at once and the task later changes all three.
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        rvNotification = rootView.findViewById(R.id.recyclerView);
        progress_container = rootView.findViewById(R.id.progress_container);
        rl_no_data_found = rootView.findViewById(R.id.rl_no_data_found);
        callHomeScreenData();
        return rootView;

    }

    /**
     * Returns null when "UserType" was never written, so callers can tell a user who never signed
     * in from a stored empty value. It reads through getActivity(), so the fragment must be
     * attached.
     */
    public String getUserType() {
        SharedPreferences preference =
                getActivity().getSharedPreferences("user",
                        Context.MODE_PRIVATE);
        Log.e("", "get User Type" + preference.contains("UserType"));

        if (preference.contains("UserType")) {
            return preference.getString("UserType", "");
        }

        return null;
    }

    /**
     * Same pattern for "UserID": null when absent. SignInActivity's guest path never writes this
     * key.
     */
    public String getUserID() {
        SharedPreferences preference =
                getActivity().getSharedPreferences("user",
                        Context.MODE_PRIVATE);
        Log.e("", "get User ID" + preference.contains("UserID"));
        if (preference.contains("UserID")) {
            return preference.getString("UserID", "");
        }
        return null;
    }

    public void callHomeScreenData() {

        /*
         * check network connection
         */
        if (ClsCommon.isNetworkAvailable(getActivity())) {
            // Reached only with a network; without one no request starts and the views keep the
            // visibility the layout gave them.
            progress_container.setVisibility(View.VISIBLE);
            // Guests have no stored ID, so "0" is sent as UserID. The call passes a function name
            // followed by a parameter name and its value.
            if ("Guest".equals(getUserType())) {
                new getNotificationList().execute("funNotificationListByID", "UserID", "0");
            } else {
                new getNotificationList().execute("funNotificationListByID", "UserID", getUserID());
            }
        }
    }

    // Create the basic adapter extending from RecyclerView.Adapter
    // Note that we specify the custom ViewHolder which gives us access to our views
    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

        /**
         * Held by reference; every bind reads from it and getItemCount reports its length, so it
         * must not shrink while the adapter is attached.
         */
        private JSONArray jsonArray;
        Typeface mTypeface;

        private Context mContext;

        public NotificationAdapter(JSONArray jsonArray, Context context) {
            this.jsonArray = jsonArray;
            this.mContext = context;
            // The font is loaded once per adapter and reused for every row instead of on each
            // bind.
            mTypeface = Typeface.createFromAsset(mContext.getAssets(), ClsCommon.FontType);
        }

        /**
         * Keeps the four text views of one row so binding does not repeat the view lookups.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView notification_share_name;
            public TextView notification_share_details, notification_share_CreatedDate;
            public TextView notification_callsent_CreatedDate;

            public MyViewHolder(View itemView) {
                super(itemView);

                this.notification_share_name = itemView.findViewById(R.id.notification_share_name);
                this.notification_share_details = itemView.findViewById(R.id.notification_share_details);
                this.notification_share_CreatedDate = itemView.findViewById(R.id.notification_share_CreatedDate);
                this.notification_callsent_CreatedDate = itemView.findViewById(R.id.notification_callsent_CreatedDate);
            }
        }

        @Override
        public NotificationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_item_row, parent, false);
            return new NotificationAdapter.MyViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(NotificationAdapter.MyViewHolder viewHolder, int position) {
            try {
                viewHolder.notification_share_name.setTypeface(mTypeface);
                viewHolder.notification_share_details.setTypeface(mTypeface);
                viewHolder.notification_share_CreatedDate.setTypeface(mTypeface);
                viewHolder.notification_callsent_CreatedDate.setTypeface(mTypeface);

                String details = "";
                // "Type" picks the text. "Share" builds a buy recommendation; "TargetAchieved"
                // reports the target and the profit per lot; "Normal" shows the app name and the
                // raw detail. With the array built by getNotificationList only the Share branch
                // runs, since other types are filtered out. Any other type leaves details empty
                // and does not set the name view.
                if (jsonArray.getJSONObject(position).getString("Type").equals("Share")) {
                    viewHolder.notification_share_name.setText(jsonArray.getJSONObject(position).getString("ShareName"));
                    // Example: Price "120", Decline "115", Sl "110", Target "130", SecondTarget
                    // "140", Time "1 week", Lot "500" gives five lines: "Buy X around 120 and
                    // Declined/Raised upto 115 ", "SL of 110", "Target of 130 and 140", "Time
                    // Frame 1 week", "Lot 500".
                    details = "Buy " + jsonArray.getJSONObject(position).getString("ShareName") + " around " + jsonArray.getJSONObject(position).getString("Price") + " and Declined/Raised upto " + jsonArray.getJSONObject(position).getString("Decline") + " " +
                            "\nSL of " + jsonArray.getJSONObject(position).getString("Sl") + "" +
                            "\nTarget of " + jsonArray.getJSONObject(position).getString("Target") + " and " + jsonArray.getJSONObject(position).getString("SecondTarget") + "" +
                            "\nTime Frame " + jsonArray.getJSONObject(position).getString("Time") + "" +
                            "\nLot " + jsonArray.getJSONObject(position).getString("Lot");
                } else if (jsonArray.getJSONObject(position).getString("Type").equals("TargetAchieved")) {
                    viewHolder.notification_share_name.setText(jsonArray.getJSONObject(position).getString("ShareName"));
                    details = "Hurry ! We have achived target of " + jsonArray.getJSONObject(position).getString("ShareName") + " of " + jsonArray.getJSONObject(position).getString("Target") + "." +
                            "\nif you have bought it than you got profit " + jsonArray.getJSONObject(position).getString("Profit") + " in one lot";
                } else if (jsonArray.getJSONObject(position).getString("Type").equals("Normal")) {
                    viewHolder.notification_share_name.setText(getResources().getString(R.string.app_name));
                    details = jsonArray.getJSONObject(position).getString("NotificationDetail");
                }

                viewHolder.notification_share_details.setText(details);
                // The date is shown with a "Date:-" prefix. The second date view is hidden on
                // every successful bind.
                viewHolder.notification_share_CreatedDate.setText("Date:-"
                        + jsonArray.getJSONObject(position).getString("CreatedDate"));
                viewHolder.notification_callsent_CreatedDate.setVisibility(View.GONE);
            } catch (JSONException e) {
                // A missing key ends binding for that row only. Texts set before the failure stay,
                // and the rest keep their previous values.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }
    }

    /*
     * Loads the notification list and keeps only the share entries
     */

    public class getNotificationList extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;
        String response = "";
        JSONObject jsonObject = new JSONObject();
        /**
         * Collects only the Share entries and is what onPostExecute reads. It starts empty, so a
         * failed request leaves zero rows.
         */
        JSONArray jsonArray = new JSONArray();

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // getData blocks until the server answers, which is why it runs here in
                // doInBackground and not on the main thread.
                response = ClsCommon.getData(arg0);
                Log.e("response", "RESPONSE " + response);
                // Either failure marker, the error array text or the InternetProblem sentinel,
                // ends the task with false before any JSON parsing.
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
                // An empty "Message" means success. Any other message returns true with an empty
                // array, so onPostExecute shows the no-data view.
                if (jsonObject.getString("Message").equals("")) {
                    JSONArray tempArray = jsonObject.getJSONArray("Data");
                    // Example: a Data array with types Share, Normal, Share keeps two entries in
                    // their original order.
                    for (int i = 0; i < tempArray.length(); i++) {
                        if (tempArray.getJSONObject(i).getString("Type").equals("Share")) {
                            jsonArray.put(tempArray.getJSONObject(i));
                        }
                    }
                } else {
                    jsonArray = new JSONArray();
                    return true;
                }
            } catch (Exception e) {
                // Malformed JSON or a missing "Message", "Data" or "Type" key lands here. Entries
                // already added remain, but the false result shows the no-data view anyway.
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The user may have left this screen while the list loaded.
            if (!isAdded()) {
                return;
            }
            // Progress is hidden in every outcome once the fragment is attached.
            progress_container.setVisibility(View.GONE);
            // A failed request and an empty result both end on the same no-data view.
            if (result) {
                if (jsonArray.length() > 0) {
                    // A new adapter and layout manager are created each time the task completes,
                    // so a repeated load replaces the old list entirely.
                    NotificationAdapter adapter = new NotificationAdapter(jsonArray, getActivity());
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    rvNotification.setLayoutManager(linearLayoutManager);
                    rvNotification.setHasFixedSize(true);
                    rvNotification.setAdapter(adapter);
                    rvNotification.setVisibility(View.VISIBLE);
                    rl_no_data_found.setVisibility(View.GONE);
                } else {
                    rvNotification.setVisibility(View.GONE);
                    rl_no_data_found.setVisibility(View.VISIBLE);
                }
            } else {
                rvNotification.setVisibility(View.GONE);
                rl_no_data_found.setVisibility(View.VISIBLE);
            }
        }
    }
}
