/*
 * Writes debug messages to Logcat under one fixed tag.
 */
package proj.unions.general;

import android.util.Log;

public class L
{
    private static final String TAG = "YYTAG";

    public static void d(String msg)
    {
        Log.d(TAG, msg);
    }
}
