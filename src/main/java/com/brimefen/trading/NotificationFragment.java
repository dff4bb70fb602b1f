/*
 * Lists notifications for the current user in a RecyclerView, with a no-data panel shown when
 * there is nothing to list. onCreateView binds the views and calls callHomeScreenData, which, if
 * the network check passes, shows the progress overlay and starts getNotificationList with the
 * function name plus a UserID pair read from the "user" preferences. The task's doInBackground
 * fetches and parses the reply off the main thread, copying only entries of Type "Normal" into its
 * own array; onPostExecute then hides the overlay and either attaches a new NotificationAdapter
 * over that array or shows the no-data panel. The adapter builds each row's text from its entry's
 * fields according to that entry's Type.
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

/**
 * NotificationFragment for app notification
 */
public class NotificationFragment extends Fragment {
    RelativeLayout progress_container, rl_no_data_found;
    RecyclerView rvNotification;
    String value;

    SharedPreferences myPrefs;

    public NotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        rvNotification = rootView.findViewById(R.id.recyclerView);
        progress_container = rootView.findViewById(R.id.progress_container);
        rl_no_data_found = rootView.findViewById(R.id.rl_no_data_found);

        callHomeScreenData();
        return rootView;
    }

    /**
     * Returns the stored UserType, or null when absent; "Guest".equals(null) is false, so a
     * missing type takes the stored-ID path.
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

    /**
     * Returns null when UserID is absent, and that null is then passed as the UserID value to the
     * task.
     */
    public String getUserID() {
        SharedPreferences myPrefs = getActivity().getSharedPreferences("user",
                Context.MODE_PRIVATE);
        Log.e("", "get User ID" + myPrefs.contains("UserID"));
        if (myPrefs.contains("UserID")) {
            return myPrefs.getString("UserID", "");
        } else {
            return null;
        }
    }

    public void callHomeScreenData() {
        // Any exception in this block is only printed, and no later step of the method runs.
        try {
            if (ClsCommon.isNetworkAvailable(getActivity())) {
                progress_container.setVisibility(View.VISIBLE);
                // Guests are sent UserID 0, and any other type, or none, sends the stored ID.
                if ("Guest".equals(getUserType())) {
                    new getNotificationList().execute("funNotificationListByID", "UserID", "0");
                } else {
                    new getNotificationList().execute("funNotificationListByID", "UserID", getUserID());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class getNotificationList extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;
        String response = "";
        JSONObject jsonObject = new JSONObject();
        /**
         * jsonArray starts empty and is only appended to; an AsyncTask instance runs once, so a
         * new task never holds entries from an earlier load.
         */
        JSONArray jsonArray = new JSONArray();

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                response = ClsCommon.getData(arg0);

                Log.e("response", "RESPONSE " + response);

                // Both the error marker and the InternetProblem reply end in false, which
                // onPostExecute shows as the no-data panel.
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals(ClsCommon.InternetProblem)) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                }
                // Non-JSON text, or a missing Message, Data or Type, throws into the catch, which
                // returns false.
                jsonObject = new JSONObject(response);

                String Message = jsonObject.getString("Message");

                if (Message.equals("")) {
                    // Keep only the "Normal" notifications
                    JSONArray json = jsonObject.getJSONArray("Data");
                    // For Data with Types Normal, Share, Normal, jsonArray ends with the first and
                    // third entries in that order; an entry lacking Type throws and fails the
                    // whole load even after earlier copies.
                    for (int i = 0; i < json.length(); i++) {
                        if (json.getJSONObject(i).getString("Type").equals("Normal")) {
                            jsonArray.put(json.getJSONObject(i));
                        }
                    }
                    return true;
                } else {
                    // A non-empty Message empties the array and falls through to return true, so
                    // onPostExecute takes its empty-list branch and shows the no-data panel.
                    jsonArray = new JSONArray();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The user may have left this screen while the list loaded.
            if (!isAdded()) {
                return;
            }
            // The overlay is hidden on every outcome once the fragment is known to be attached.
            progress_container.setVisibility(View.GONE);
            if (success) {
                if (jsonArray.length() > 0) {
                    // A new adapter and layout manager are made for each result; the adapter reads
                    // this task's array directly rather than a copy made here.
                    NotificationAdapter mAdapter = new NotificationAdapter(jsonArray, getActivity());
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    rvNotification.setLayoutManager(layoutManager);
                    rvNotification.setHasFixedSize(true);
                    rvNotification.setAdapter(mAdapter);
                    rvNotification.setVisibility(View.VISIBLE);
                    rl_no_data_found.setVisibility(View.GONE);
                } else {
                    // An empty list and a failed load both end with the list hidden and the
                    // no-data panel shown.
                    rvNotification.setVisibility(View.GONE);
                    rl_no_data_found.setVisibility(View.VISIBLE);
                }

            } else {
                rvNotification.setVisibility(View.GONE);
                rl_no_data_found.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Binds one row per entry of the JSON array it is given; getItemCount reads that array's
     * length on each call, so it follows whatever the array holds.
     */
    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
        private JSONArray jsonArray;
        private Context mContext;
        Typeface mTypeface;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView notification_share_name, notification_share_details, notification_share_CreatedDate, notification_callsent_CreatedDate;


            public MyViewHolder(View view) {
                super(view);

                //initialize views
                notification_share_name = view.findViewById(R.id.notification_share_name);
                notification_share_details = view.findViewById(R.id.notification_share_details);
                notification_share_CreatedDate = view.findViewById(R.id.notification_share_CreatedDate);
                notification_callsent_CreatedDate = view.findViewById(R.id.notification_callsent_CreatedDate);

            }

        }


        public NotificationAdapter(JSONArray data, Context context) {
            this.jsonArray = data;
            this.mContext = context;
            // The typeface is loaded once per adapter and reused on every bind;
            // Typeface.createFromAsset throws if the ClsCommon.FontType asset cannot be read.
            this.mTypeface = Typeface.createFromAsset(mContext.getAssets(), ClsCommon.FontType);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            //Inflate the layout, initialize the View Holder
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_row, parent, false);

            return new MyViewHolder(itemView);

        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            //Use the provided View Holder on the onCreateViewHolder method to populate the current row on the RecyclerView
            try {

                // Holders are recycled, so the typeface is set again on each bind along with the
                // text.
                holder.notification_share_name.setTypeface(mTypeface);
                holder.notification_share_details.setTypeface(mTypeface);
                holder.notification_share_CreatedDate.setTypeface(mTypeface);
                holder.notification_callsent_CreatedDate.setTypeface(mTypeface);

                // msg stays empty for any Type other than the three handled, giving a blank detail
                // line.
                String msg = "";
                if (jsonArray.getJSONObject(position).getString("Type").equals("Share")) {
                    holder.notification_share_name.setText(jsonArray.getJSONObject(position).getString("ShareName"));
                    // With ShareName ABC, Price 100, Decline 95, Sl 90, Target 110, SecondTarget
                    // 120, Time 1W and Lot 50 this yields "Buy ABC around 100 and Declined/Raised
                    // upto 95 \nSL of 90\nTarget of 110 and 120\nTime Frame 1W\nLot 50"; each key
                    // must exist or getString throws.
                    msg = "Buy " + jsonArray.getJSONObject(position).getString("ShareName") + " around " + jsonArray.getJSONObject(position).getString("Price") + " and Declined/Raised upto " + jsonArray.getJSONObject(position).getString("Decline") + " \nSL of " + jsonArray.getJSONObject(position).getString("Sl") + "\nTarget of " + jsonArray.getJSONObject(position).getString("Target") + " and " + jsonArray.getJSONObject(position).getString("SecondTarget") + "\nTime Frame " + jsonArray.getJSONObject(position).getString("Time") + "\nLot " + jsonArray.getJSONObject(position).getString("Lot");

                } else if (jsonArray.getJSONObject(position).getString("Type").equals("TargetAchieved")) {
                    holder.notification_share_name.setText(jsonArray.getJSONObject(position).getString("ShareName"));
                    msg = "Hurry ! We have achived target of " + jsonArray.getJSONObject(position).getString("ShareName") + " of " + jsonArray.getJSONObject(position).getString("Target") + ".\nif you have bought it than you got profit " + jsonArray.getJSONObject(position).getString("Profit") + " in one lot";

                } else if (jsonArray.getJSONObject(position).getString("Type").equals("Normal")) {
                    // Normal entries carry no ShareName, so the row title comes from the app_name
                    // string resource.
                    holder.notification_share_name.setText(getResources().getString(R.string.app_name));
                    msg = jsonArray.getJSONObject(position).getString("NotificationDetail");

                }

                holder.notification_share_details.setText(msg);

                // CreatedDate is read for every Type, and the second date view is hidden on every
                // row.
                holder.notification_share_CreatedDate.setText("Date:-" + jsonArray.getJSONObject(position).getString("CreatedDate"));
                holder.notification_callsent_CreatedDate.setVisibility(View.GONE);

            } catch (JSONException e) {
                // A missing key stops binding at that point, so the row keeps whatever was already
                // set on this holder.
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            //Returns the number of notifications in the list
            Log.e("jsonArray", "" + jsonArray.length());
            return jsonArray.length();
        }
    }
}
