/*
 * Classifies the current connection into a Status. It is unavailable when there is no connected
 * active network. It is required-unavailable when metered networks are disallowed and the active
 * one is metered. Otherwise it is available.
 */
package com.torvabex.slot.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.net.ConnectivityManagerCompat;

public class NetUtil {

    public static Status checkNetworkAvailability(Context context, boolean allowMetered) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isNetworkConnected = false;
        boolean isNetworkMetered = false;

        if (networkInfo != null && networkInfo.isConnected()) {
            isNetworkConnected = true;
            // The metered check runs only when allowMetered is false, so otherwise a metered
            // network counts as available.
            if (!allowMetered) {
                isNetworkMetered = ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager);
            }
        }

        Status status = Status.NETWORK_AVAILABLE;

        if (!isNetworkConnected) {
            status = Status.NETWORK_UNAVAILABLE;
        } else {
            if (!allowMetered) {
                if (isNetworkMetered) {
                    status = Status.REQUIRED_NETWORK_UNAVAILABLE;
                }
            }
        }
        return status;
    }

    /**
     * REQUIRED_NETWORK_UNAVAILABLE means connected, but only to a network the caller refused.
     */
    public enum Status {
        NETWORK_AVAILABLE,
        NETWORK_UNAVAILABLE,
        REQUIRED_NETWORK_UNAVAILABLE
    }
}
