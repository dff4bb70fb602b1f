/*
 * Shared helpers: two connectivity checks and a generic SOAP call made through ksoap2. getData
 * builds a request from a method name plus name/value pairs, posts it to the service URL with a
 * SOAP action of namespace plus method name, and returns the response as text. Unknown-host and
 * socket errors return the InternetProblem value, and other errors return "", so callers compare
 * the result with InternetProblem before parsing it.
 */
package com.brimefen.trading.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ClsCommon {


    public static final float version = 2.00f;


    private static String NAMESPACE = "http://tempuri.org/";
    /**
     * The service endpoint can be overridden with the system property "brimefen.service.url";
     * otherwise the built-in default is used.
     */
    private static String URL = System.getProperty("brimefen.service.url", "http://share.sample-broker.example/Service.asmx");
    private static String SOAP_ACTION = "http://tempuri.org/";


    public static String FontType = "opensans_regular.ttf";

    public static final String GoogleMarketLink = "market://details?id=com.brimefen.trading";
    public static final String googleURLShareLink = "https://play.google.com/store/apps/details?id=com.brimefen.trading";
    /**
     * getData returns this value for unknown-host and socket failures, and callers test for it
     * with equals.
     */
    public static final String InternetProblem = "NetworkException";

    public static String webURL = "http://www.sample-broker.example/";


    /**
     * Returns true as soon as any network reports CONNECTED, and false when there is no
     * ConnectivityManager, the list is null or none is connected. It uses the activity's
     * application context, and Java picks this overload for Activity arguments such as
     * getActivity().
     */
    public static boolean isNetworkAvailable(Activity ctx) {

        ConnectivityManager manager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo[] networkInfo = manager.getAllNetworkInfo();

        if (networkInfo != null) {
            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Performs the same check for a plain Context, such as the application context the
     * registration service passes.
     */
    public static boolean isNetworkAvailable(Context ctx) {

        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo[] networkInfo = manager.getAllNetworkInfo();

        if (networkInfo != null) {
            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Calls the SOAP method named by the first argument; the remaining
     * arguments are name/value pairs passed as request properties.
     */
    public static String getData(String... ray) throws Exception {
        String result = "";
        try {
            SoapObject request = new SoapObject(NAMESPACE, ray[0]);
            Log.d("SERVICE", "SERVICE " + ray[0]);
            // Each pass reads a name at i and a value at i+1, and the extra i += 1 moves on by
            // two. ("funAddDeviceDetail","DeviceType","Android","DeviceID",id) adds two
            // properties, so the array must have odd length for the last name to have a value.
            for (int i = 1; i < ray.length; i++) {
                if (ray[i + 1] != null && ray[i + 1].length() > 0) {
                    Log.d("SERVICE", "PARAM " + ray[i] + "=" + ray[i + 1]);
                }
                request.addProperty(ray[i], ray[i + 1]);
                i += 1;
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
            envelope.encodingStyle = "UTF-8";
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE httpSE = new HttpTransportSE(URL);
            Log.i("URL", URL);
            httpSE.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            // The SOAP action is the namespace followed by the method name, matching the request
            // built above.
            httpSE.call(SOAP_ACTION + ray[0], envelope);
            result = envelope.getResponse().toString();
        } catch (UnknownHostException e) {
            Log.i("Error message", e.getMessage());
            return InternetProblem;
        } catch (SocketException e) {
            Log.i("Error message", e.getMessage());
            return InternetProblem;
        } catch (Exception e) {


            e.printStackTrace();
        }

        return result;
    }

}
