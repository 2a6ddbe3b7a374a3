// Stand-in for the social sign-in SDK's MobSDK: keeps the application context and app key.
package com.mob;

import android.content.Context;
import android.util.Log;

public class MobSDK {

    private static Context sContext;
    private static String sAppKey;

    public static synchronized void init(Context context, String appKey, String appSecret) {
        sContext = context == null ? null : context.getApplicationContext();
        sAppKey = appKey;
        Log.d("MobSDK", "MobSDK init " + appKey);
    }

    public static synchronized Context getContext() {
        return sContext;
    }

    public static synchronized String getAppkey() {
        return sAppKey;
    }
}
