/*
 * Shows the signed-in user's "TargetAchieved" notifications in a list loaded from the SOAP
 * backend. onCreateView binds three views and calls callHomeScreenData, which checks connectivity,
 * shows the progress view and starts getNotificationList with a service method name and one UserID
 * name/value pair. The task calls ClsCommon.getData off the main thread, parses the JSON reply and
 * keeps matching entries. onPostExecute then hides progress and either installs a
 * NotificationAdapter on the RecyclerView or shows the no-data layout. The view fields are shared
 * with the task, so they must be bound before any load starts.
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

public class TargetAchievedNotificationFragment extends Fragment {

    /**
     * These three views are assigned in onCreateView and later read by
     * getNotificationList.onPostExecute, which runs on the main thread after the background call.
     */
    RecyclerView rvNotification;
    RelativeLayout progress_container;
    RelativeLayout rl_no_data_found;

    public TargetAchievedNotificationFragment() {

    }

    /**
     * Inflates the layout and starts loading the notification list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        rvNotification = rootView.findViewById(R.id.recyclerView);
        progress_container = rootView.findViewById(R.id.progress_container);
        rl_no_data_found = rootView.findViewById(R.id.rl_no_data_found);

        // The load starts only after the view fields are bound, because callHomeScreenData and the
        // task's completion step both touch progress_container and the list views.
        callHomeScreenData();

        return rootView;
    }


    /**
     * Reads "UserType" from the private "user" preferences and returns null when the key is
     * absent, so a missing value differs from an empty one; getActivity() must be non-null, so the
     * fragment has to be attached.
     */
    public String getUserType() {

        SharedPreferences settings = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        Log.e("", "get User Type" + settings.contains("UserType"));
        return (settings.contains("UserType")) ? settings.getString("UserType", "") : null;
    }

    /**
     * Works like getUserType; a null result is passed unchanged as the UserID value, and getData
     * only skips logging for it.
     */
    public String getUserID() {
        SharedPreferences settings = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        Log.e("", "get User ID" + settings.contains("UserID"));
        return (settings.contains("UserID")) ? settings.getString("UserID", "") : null;
    }

    /**
     * With no connection nothing happens: the progress view is not shown and the list and no-data
     * views keep their inflated state.
     */
    public void callHomeScreenData() {
        if (ClsCommon.isNetworkAvailable(getActivity())) {
            progress_container.setVisibility(View.VISIBLE);
            // Guests are queried with UserID "0" instead of a stored ID; in both branches the
            // arguments are the method name followed by one name/value pair, the shape getData
            // reads.
            if ("Guest".equals(getUserType())) {

                new getNotificationList().execute("funNotificationListByID", "UserID", "0");
            } else {
                new getNotificationList().execute("funNotificationListByID", "UserID", getUserID());
            }
        }
    }

    /**
     * Binds each JSON object of the array it was given to one row; the array is read by position
     * on every bind and is not changed here.
     */
    public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

        private Context mContext;
        private JSONArray jsonArray;
        Typeface mTypeface;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView notification_share_name, notification_share_details, notification_share_CreatedDate, notification_callsent_CreatedDate;


            public MyViewHolder(View view) {
                super(view);
                notification_share_name = view.findViewById(R.id.notification_share_name);
                notification_share_details = view.findViewById(R.id.notification_share_details);
                notification_share_CreatedDate = view.findViewById(R.id.notification_share_CreatedDate);
                notification_callsent_CreatedDate = view.findViewById(R.id.notification_callsent_CreatedDate);

            }
        }


        public NotificationAdapter(JSONArray jsonArray, Context mContext) {
            this.jsonArray = jsonArray;
            this.mContext = mContext;
            // The typeface is created once per adapter from the asset named by ClsCommon.FontType
            // and then reused for every row.
            mTypeface = Typeface.createFromAsset(mContext.getAssets(), ClsCommon.FontType);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_item_row, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * The message is built from the row's "Type": "Share" builds a multi-line trade call,
         * "TargetAchieved" builds a profit message, and "Normal" uses "NotificationDetail" with
         * the app name as the title. For example, ShareName "ABC", Target "250" and Profit "1500"
         * give a message naming ABC, target 250 and a profit of 1500 in one lot. For any other
         * type the message stays empty and the name view is left unset.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // A missing key throws JSONException at that point; the exception is only printed, so
            // views not yet set keep whatever the recycled holder last showed.
            try {
                holder.notification_share_name.setTypeface(mTypeface);
                holder.notification_share_details.setTypeface(mTypeface);
                holder.notification_share_CreatedDate.setTypeface(mTypeface);
                holder.notification_callsent_CreatedDate.setTypeface(mTypeface);
                String notificationMessage = "";
                if (jsonArray.getJSONObject(position).getString("Type").equals("Share")) {
                    holder.notification_share_name.setText(jsonArray.getJSONObject(position).getString("ShareName"));
                    notificationMessage = "Buy " + jsonArray.getJSONObject(position).getString("ShareName")
                            + " around " + jsonArray.getJSONObject(position).getString("Price")
                            + " and Declined/Raised upto " + jsonArray.getJSONObject(position).getString("Decline")
                            + " \nSL of " + jsonArray.getJSONObject(position).getString("Sl") + "" +
                            "\nTarget of " + jsonArray.getJSONObject(position).getString("Target")
                            + " and " + jsonArray.getJSONObject(position).getString("SecondTarget") + "" +
                            "\nTime Frame " + jsonArray.getJSONObject(position).getString("Time")
                            + "" +
                            "\nLot " + jsonArray.getJSONObject(position).getString("Lot");
                } else if (jsonArray.getJSONObject(position).getString("Type").equals("TargetAchieved")) {
                    holder.notification_share_name.setText(jsonArray.getJSONObject(position).getString("ShareName"));
                    notificationMessage = "Hurry ! We have achived target of "
                            + jsonArray.getJSONObject(position).getString("ShareName")
                            + " of " + jsonArray.getJSONObject(position).getString("Target")
                            + ".\nif you have bought it than you got profit "
                            + jsonArray.getJSONObject(position).getString("Profit") + " in one lot";
                } else if (jsonArray.getJSONObject(position).getString("Type").equals("Normal")) {
                    holder.notification_share_name.setText(getResources().getString(R.string.app_name));
                    notificationMessage = jsonArray.getJSONObject(position).getString("NotificationDetail");
                }
                holder.notification_share_details.setText(notificationMessage);

                holder.notification_share_CreatedDate.setText("Date:-" + jsonArray.getJSONObject(position).getString("CreatedDate"));
                // Visibility is set in both branches because holders are recycled: an empty
                // "ShareCreatedDate" hides the line, and otherwise it must be shown again.
                if (jsonArray.getJSONObject(position).getString("ShareCreatedDate").equals("")) {
                    holder.notification_callsent_CreatedDate.setVisibility(View.GONE);

                } else {
                    holder.notification_callsent_CreatedDate.setVisibility(View.VISIBLE);
                    holder.notification_callsent_CreatedDate.setText("Call sent on " + jsonArray.getJSONObject(position).getString("ShareCreatedDate"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            return jsonArray.length();
        }
    }

    /**
     * Loads the notification list and keeps only the "TargetAchieved" entries.
     */
    public class getNotificationList extends AsyncTask<String, Void, Boolean> {

        boolean noInternet = false;
        String response = "";
        JSONObject jsonObject = new JSONObject();
        /**
         * Holds the filtered entries. It starts empty, so a reply with no matches, or a non-empty
         * "Message", leaves zero rows and onPostExecute shows the no-data view.
         */
        JSONArray jsonArray = new JSONArray();

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Boolean doInBackground(String... params) {

            try {
                response = ClsCommon.getData(params);
                Log.e("response", "RESPONSE " + response);
                // The error marker in the reply and the InternetProblem value from getData both
                // end as false, which onPostExecute displays the same way as an empty list.
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals(ClsCommon.InternetProblem)) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                    jsonObject = new JSONObject(response);
                    // An empty "Message" marks success; any other message replaces the collected
                    // list with a new empty array.
                    if (jsonObject.getString("Message").equals("")) {

                        JSONArray arrayData = jsonObject.getJSONArray("Data");
                        for (int i = 0; i < arrayData.length(); i++) {
                            // Only entries whose "Type" is "TargetAchieved" are copied: for Data
                            // types [Share, TargetAchieved, Normal], one row remains.
                            if (arrayData.getJSONObject(i).getString("Type").equals("TargetAchieved")) {
                                jsonArray.put(arrayData.getJSONObject(i));
                            }
                        }
                    } else {
                        jsonArray = new JSONArray();
                    }
                }
            } catch (Exception e) {

                // This is also reached when getData returns "" after a non-network error, because
                // new JSONObject("") throws.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(final Boolean success) {
            // The user may have left this screen while the list loaded.
            if (!isAdded()) {
                return;
            }
            // Progress is hidden for every outcome before choosing between the list and the
            // no-data view.
            progress_container.setVisibility(View.GONE);
            if (success) {
                if (jsonArray.length() > 0) {
                    // A new adapter and layout manager are built each time the task completes,
                    // replacing any list shown before.
                    NotificationAdapter mAdapter = new NotificationAdapter(jsonArray, getActivity());
                    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                    rvNotification.setLayoutManager(llm);
                    rvNotification.setHasFixedSize(true);
                    rvNotification.setAdapter(mAdapter);
                    rvNotification.setVisibility(View.VISIBLE);
                    rl_no_data_found.setVisibility(View.GONE);
                } else {
                    rvNotification.setVisibility(View.GONE);
                    rl_no_data_found.setVisibility(View.VISIBLE);
                }

            } else {
                // A failed load uses the same no-data display as an empty result.
                rvNotification.setVisibility(View.GONE);
                rl_no_data_found.setVisibility(View.VISIBLE);
            }
        }

    }


}
