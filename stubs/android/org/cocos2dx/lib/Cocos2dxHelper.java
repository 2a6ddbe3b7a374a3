// Stand-in for the Cocos2d-x engine's Cocos2dxHelper bridge to the game's C++ side: there is
// no C++ side here, so messages are only logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {

    private static final String TAG = "Cocos2dxHelper";

    public static void sendMsgToCPlusPlus(String eventType, String eventParam, String eventJson) {
        Log.d(TAG, "sendMsgToCPlusPlus " + eventType + " | " + eventParam + " | " + eventJson);
    }

    public static String getResultFromCPP(String eventType, String eventParam, String eventJson) {
        Log.d(TAG, "getResultFromCPP " + eventType + " | " + eventParam + " | " + eventJson);
        return "";
    }
}
