/*
 * Drives the update as a chain of steps, each started on a new thread, where each step's callback
 * decides the next. The APK check leads either to the game version check or to downloading and
 * installing a newer APK. The version check's answer feeds the library download, whose result
 * feeds the resource download, and the last result calls the caller's callback on the UI thread.
 * Progress reports from any step go to one shared handler, which sets the tip and scales the bar
 * by the static mCountPercent.
 */
package proj.unions.resource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrivik.util.Text.PropertiesData;
import com.calrivik.util.Text.TextUtil;
import com.calrivik.util.YZHttpUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;

/**
 * Runs the update, each step on a thread of its own: the APK check (and, for a newer APK, its
 * download and install), the game version check, the game library, then the game resources.
 * A progress bar and a tip text on the page follow the steps.
 */
public class ResManager
{
    /** The share of the update done, 0 to 1. */
    public static float mCountPercent = 0;
    /** The progress bar's length in px. */
    public static float mImageTotalLength = 1;

    private Activity mActivity;
    private ProgressBar mBar;
    private TextView mTip;
    private OnMyCallBack mFinishCallBack;

    public ResManager(Activity activity, RelativeLayout layout)
    {
        mActivity = activity;
        // Reset so a new run does not start with the bar at an earlier run's share.
        mCountPercent = 0;
        // The bar is 80% of the screen width and at least 1 px wide, so a 1080 px screen gives
        // 864. The bar's max equals this length, so its progress is counted in pixels.
        mImageTotalLength = Math.max(1, SuperTools.getInstance().getWidth() * 0.8f);

        mBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        mBar.setMax((int) mImageTotalLength);
        // The id lets the tip text be placed above the bar.
        mBar.setId(android.R.id.progress);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams((int) mImageTotalLength, RelativeLayout.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        barParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        barParams.bottomMargin = 40;
        layout.addView(mBar, barParams);

        mTip = new TextView(activity);
        mTip.setTextColor(Color.WHITE);
        mTip.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.ABOVE, android.R.id.progress);
        layout.addView(mTip, tipParams);
    }

    public void run(OnMyCallBack callBack)
    {
        // The caller's callback is stored first because only mResCallBack, at the end of the
        // chain, calls it.
        mFinishCallBack = callBack;
        start(new CheckAPKVersion(mActivity, new OnMyCallBack()
        {
            @Override
            public void onReceive(String tag, int code, JSONObject json)
            {
                // Progress reports are consumed here; any other report not tagged yes stops the
                // chain without showing an error.
                if (showProgress(tag, code) || !RMConstDefine.TAG_YES.equals(tag))
                {
                    return;
                }
                if (code == RMConstDefine.CODE_GO_ON)
                {
                    // Runs on a new thread because checkGameVersion makes a blocking network call.
                    start(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            checkGameVersion();
                        }
                    });
                }
                else if (code == RMConstDefine.CODE_DONE)
                {
                    // The json carries what DownloadAPK needs; its result goes to mAPKCallBack,
                    // and the version check is not run on this path.
                    start(new DownloadAPK(mActivity, mAPKCallBack, json));
                }
            }
        }));
    }

    private void start(Runnable step)
    {
        new Thread(step).start();
    }

    /**
     * A progress report: the tag is the tip text and the bar follows mCountPercent.
     */
    private boolean showProgress(final String tag, int code)
    {
        if (code != RMConstDefine.CODE_PROGRESS)
        {
            return false;
        }
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mTip.setText(tag);
                // Clamped to 1 before scaling: an mCountPercent of 0.5 on an 864 px bar gives 432,
                // and 1.3 gives 864.
                mBar.setProgress((int) (Math.min(1f, mCountPercent) * mImageTotalLength));
            }
        });
        // true tells the caller the report is handled and must go no further.
        return true;
    }

    /**
     * Asks the server for the newest game library and resources against the client's versions.
     */
    private void checkGameVersion()
    {
        PropertiesData config = PropertiesData.getInstance();
        SuperTools tools = SuperTools.getInstance();
        // The saved library and resource versions come from local files; readLocalFile gives ""
        // for any that was never written.
        String url = config.getString("CHECK_RES_URL", config.getString("HOST_URL"), tools.readLocalFile("clientVersion_lib"),
                tools.readLocalFile("clientVersion_res"), config.getString("UNION_ID"));
        String result = YZHttpUtils.httpGet(url);
        try
        {
            if (result != null)
            {
                start(new DownloadGameLib(mActivity, mLibCallBack, new JSONObject(result)));
                return;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Reached on a failed request (null) or an answer that is not JSON; the dialog's only
        // button ends the game.
        tools.showErrorDialog(TextUtil.getKey("Net"), TextUtil.getKey("Net_CallManager_ErrorNet"));
    }

    private OnMyCallBack mAPKCallBack = new OnMyCallBack()
    {
        @Override
        public void onReceive(String tag, int code, JSONObject json)
        {
            if (showProgress(tag, code) || !RMConstDefine.TAG_YES.equals(tag))
            {
                return;
            }
            try
            {
                // Any yes report from the APK download installs, whatever its code; a missing
                // APKPath only prints a stack trace.
                installAPK(json.getString("APKPath"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    };

    private void installAPK(String path)
    {
        L.d("===========install " + path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // The installer opens as a new task, and the update chain does not go on from here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    private OnMyCallBack mLibCallBack = new OnMyCallBack()
    {
        @Override
        public void onReceive(String tag, int code, JSONObject json)
        {
            // Unlike the APK check, only CODE_DONE moves on here; other yes reports are ignored.
            if (!showProgress(tag, code) && RMConstDefine.TAG_YES.equals(tag) && code == RMConstDefine.CODE_DONE)
            {
                start(new DownloadGameRes(mActivity, mResCallBack, json));
            }
        }
    };

    private OnMyCallBack mResCallBack = new OnMyCallBack()
    {
        @Override
        public void onReceive(String tag, int code, JSONObject json)
        {
            if (!showProgress(tag, code) && RMConstDefine.TAG_YES.equals(tag) && code == RMConstDefine.CODE_DONE)
            {
                // Posted so that the finish callback runs on the UI thread, unlike the reports
                // from the other steps.
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mFinishCallBack.onReceive(RMConstDefine.TAG_YES, RMConstDefine.CODE_DONE, null);
                    }
                });
            }
        }
    };
}
