/*
 * Registers the device ID passed in the "regid" extra with the backend's funAddDeviceDetail call
 * and then stops itself. onStartCommand hands the ID to callAddDeviceDetailService, which either
 * starts the AddDeviceDetail task or stops the service right away when there is no network. The
 * task runs getData in the background, and onPostExecute stops the service whatever the result.
 */
package com.brimefen.trading.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

public class DeviceIdRegistrationService extends Service {

    Context context;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("My Service ", " Called " + intent.getStringExtra("regid"));
        callAddDeviceDetailService(intent.getStringExtra("regid"));

        // START_NOT_STICKY means the system does not restart the service if it is killed before
        // the registration finishes.
        return START_NOT_STICKY;
    }



    public void callAddDeviceDetailService(String regid) {
        context = getApplicationContext();
        if (ClsCommon.isNetworkAvailable(context)) {
            // The arguments are the method name followed by two name/value pairs, the shape
            // getData reads.
            new AddDeviceDetail().execute("funAddDeviceDetail","DeviceType",  "Android","DeviceID",regid);
        } else {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

    public class AddDeviceDetail extends AsyncTask<String, Void, Boolean> {

        boolean noInternet = false;
        String response = "";




        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Boolean doInBackground(String... params) {

            // The result only sets the task's return value; onPostExecute ignores it.
            try {
                response = ClsCommon.getData(params);
                Log.e("response", "RESPONSE " + response);
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                } else if (response.equals(ClsCommon.InternetProblem)) {
                    noInternet = true;
                    return false;
                } else {
                    noInternet = false;
                }
            } catch (Exception e) {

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
            // The service stops after every attempt, successful or not, so it never stays running
            // between registrations.
            stopSelf();
        }

    }
}
