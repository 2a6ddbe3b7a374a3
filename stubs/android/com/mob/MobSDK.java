// Stand-in for the social sign-in SDK's MobSDK: there is no sign-in service to set up, so init
// only logs the app key it was given.
package com.mob;

import android.content.Context;
import android.util.Log;

public class MobSDK {

    public static void init(Context context, String appKey, String appSecret) {
        Log.d("MobSDK", "MobSDK init " + appKey);
    }
}
