// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: hosts a plain game view in a frame
// layout, lets native-style UI be laid over it, and reports home key presses.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class Cocos2dxActivity extends Activity {

    public static final String SYSTEM_HOME_KEY = "homekey";
    public static final String SYSTEM_HOME_KEY_LONG = "recentapps";

    private static final String TAG = "Cocos2dxActivity";

    private FrameLayout mFrameLayout;
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private RelativeLayout mOverLayout;
    private BroadcastReceiver mHomeKeyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceiveHomeKeyEvent(intent.getStringExtra("reason"));
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mHomeKeyReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mHomeKeyReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        if (mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
            mHomeKeyReceiver = null;
        }
        super.onDestroy();
    }

    protected void onReceiveHomeKeyEvent(String reason) {
        Log.d(TAG, "home key event, reason: " + reason);
    }

    public void continuteOnCreate() {
        if (mFrameLayout == null) {
            mFrameLayout = new FrameLayout(this);
            mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
            mFrameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setContentView(mFrameLayout);
    }

    public void addViewToFrameLayout(RelativeLayout layout) {
        if (mFrameLayout == null) {
            Log.d(TAG, "addViewToFrameLayout: game view not set up yet (continuteOnCreate not called)");
            return;
        }
        ViewParent parent = layout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(layout);
        }
        mFrameLayout.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mOverLayout = layout;
    }

    public void closeOverUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFrameLayout != null && mOverLayout != null) {
                    mFrameLayout.removeView(mOverLayout);
                    mOverLayout = null;
                }
            }
        });
    }
}
