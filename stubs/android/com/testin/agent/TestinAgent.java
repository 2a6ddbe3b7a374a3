// Stand-in for the crash report SDK's TestinAgent entry point: stores the settings and installs
// the project's CrashHandler as the default uncaught exception handler.
package com.testin.agent;

import android.content.Context;
import android.util.Log;

import com.testin.agent.a.CrashHandler;
import com.testin.agent.a.h;

public class TestinAgent {

    public static void init(Context context, String appkey, String channel) {
        Context appContext = context.getApplicationContext();
        h.b = appContext != null ? appContext : context;
        h.a.appKey = appkey;
        h.a.channel = channel;
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(h.b));
        if (h.a.debug) {
            Log.d("TestinAgent", "init appkey=" + appkey + " channel=" + channel);
        }
    }

    public static void setLocalDebug(boolean debug) {
        h.a.debug = debug;
    }
}
