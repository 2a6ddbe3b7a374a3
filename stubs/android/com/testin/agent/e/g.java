// Stand-in for the crash report SDK's utility helper: network type, last event time and stack
// trace text.
package com.testin.agent.e;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.a.h;

import java.io.PrintWriter;
import java.io.StringWriter;

public class g {

    private static volatile long lastEventTime;

    public static boolean h() {
        NetworkInfo info = activeNetwork(h.b);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The active network, or null when there is none or no context. */
    static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static void a(Long time) {
        lastEventTime = time != null ? time.longValue() : System.currentTimeMillis();
    }

    public static String a(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
