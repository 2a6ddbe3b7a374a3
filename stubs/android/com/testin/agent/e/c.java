// Stand-in for the crash report SDK's server address helper: there is no crash server here,
// so reports are never uploaded.
package com.testin.agent.e;

import android.content.Context;
import android.net.NetworkInfo;

public class c {

    private static final String SERVER = "";

    public static boolean a(Context context) {
        return !SERVER.isEmpty() && networkConnected(context);
    }

    public static String a(String path) {
        return SERVER + path;
    }

    private static boolean networkConnected(Context context) {
        NetworkInfo info = g.activeNetwork(context);
        return info != null && info.isConnected();
    }
}
