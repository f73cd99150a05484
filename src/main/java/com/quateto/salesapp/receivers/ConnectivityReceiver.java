package com.quateto.salesapp.receivers;

import android.content.Context;

public class ConnectivityReceiver {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
