// Stand-in for the customer support SDK's showFAQs: shows a dialog saying support is not
// available in this build.
package com.helpshift;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.calrivik.util.SuperTool;

public class showFAQs {

    private static showFAQs sInstance;

    public static synchronized showFAQs getInstance() {
        if (sInstance == null) {
            sInstance = new showFAQs();
        }
        return sInstance;
    }

    public void showHelpFAQS2() {
        final Activity activity = SuperTool.getInstance().getCurActivity();
        if (activity == null) {
            Log.d("showFAQs", "showHelpFAQS2: no current activity");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("FAQ")
                        .setMessage("Customer support is not available in this build.")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
