package proj.unions.general;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.calrivik.util.SuperTool;
import com.calrivik.util.Text.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The game shell's tools. The current activity is the one com.calrivik.util.SuperTool holds
 * (set by YZSDK.init); every folder lies in that activity's private storage and ends in "/".
 */
public class SuperTools
{
    private static SuperTools mSuperTools = null;
    /**
     * Holds 1 to 3 after the first call; it is 0 only before it or right after a restart.
     */
    private int mDots = 0;

    public static SuperTools getInstance()
    {
        if (mSuperTools == null)
        {
            mSuperTools = new SuperTools();
        }
        return mSuperTools;
    }

    public Activity getCurActivity()
    {
        return SuperTool.getInstance().getCurActivity();
    }

    public int getWidth()
    {
        // Uses the whole screen's metrics from the system resources, not the activity window's, in
        // pixels.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getHeight()
    {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Calls back on a background thread after ms milliseconds.
     */
    public static void delayAction(final int ms, final OnMyCallBack callBack)
    {
        // Each call starts its own thread, and nothing cancels it. An interrupt makes the callback
        // fire early.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(ms);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // The code carries the requested delay, not the time actually slept; json is
                // always null.
                callBack.onReceive("delay", ms, null);
            }
        }).start();
    }

    /**
     * Ends the game: finishes the activity and ends the process.
     */
    public void releaseGameRes()
    {
        // The activity may be null; the process is killed either way.
        Activity activity = getCurActivity();
        if (activity != null)
        {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * An error the game cannot go on from: the dialog's one button ends the game.
     */
    public void showErrorDialog(String title, String message)
    {
        // Passing "" as the second button leaves only the exit button. It is the negative button,
        // so onPositive is never called.
        SCDialog.create(getCurActivity(), title, message, TextUtil.getKey("Local_Exit"), "", new OnMyClickedListener()
        {
            @Override
            public void onPositive(JSONObject data)
            {
            }

            @Override
            public void onNegative(JSONObject data)
            {
                releaseGameRes();
            }
        }).show();
    }

    private PackageInfo getPackageInfo()
    {
        Activity activity = getCurActivity();
        try
        {
            // The app's own package is always installed, so a not-found error becomes an unchecked
            // exception.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public String getVersionCode()
    {
        return String.valueOf(getPackageInfo().versionCode);
    }

    public String getVersionName()
    {
        return getPackageInfo().versionName;
    }

    public String getModel()
    {
        return Build.MODEL;
    }

    /**
     * "" where the device id may not be read.
     */
    public String getIMEI()
    {
        try
        {
            TelephonyManager tm = (TelephonyManager) getCurActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // Reading the IMEI needs the phone-state permission; without it, the SecurityException
            // gives "".
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        }
        catch (SecurityException e)
        {
            return "";
        }
    }

    private NetworkInfo getActiveNetwork()
    {
        ConnectivityManager cm = (ConnectivityManager) getCurActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * The ConnectivityManager type of the active network, -1 when there is none.
     */
    public int getPhoneNetworkType()
    {
        NetworkInfo info = getActiveNetwork();
        // -1 marks no active network; otherwise the value is a ConnectivityManager TYPE_ constant.
        return info == null ? -1 : info.getType();
    }

    public boolean getPhoneIsConnected()
    {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    private String getFolder(String name)
    {
        File dir = new File(getCurActivity().getFilesDir(), name);
        // Created on every call so callers may write at once. A failed mkdirs is ignored and the
        // path is still returned.
        dir.mkdirs();
        // The trailing "/" lets callers append a file name directly.
        return dir.getAbsolutePath() + "/";
    }

    /** The root of the game's resources. */
    public String getAPKPath()
    {
        return getFolder("game");
    }

    /** Where the resource list versions.txt is kept. */
    public String getDownloadResPath()
    {
        return getFolder("download");
    }

    /** Where the game library's zip is downloaded. */
    public String getDownloadLibPath()
    {
        // This folder lies inside the download folder, so deleting that folder removes it too.
        return getFolder("download/lib");
    }

    /** Where the game library unzips. */
    public String getSystemPath()
    {
        return getFolder("lib");
    }

    /** Where downloaded APKs are kept. */
    public String getInstallAPKPath()
    {
        return getFolder("apk");
    }

    public void writeLocalFile(String name, String text)
    {
        try
        {
            // Replaces the whole file. The name is relative to the files folder. A failure is only
            // printed, and the caller is not told.
            FileOutputStream os = new FileOutputStream(new File(getCurActivity().getFilesDir(), name));
            os.write(text.getBytes(StandardCharsets.UTF_8));
            os.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * "" when the file is absent.
     */
    public String readLocalFile(String name)
    {
        File file = new File(getCurActivity().getFilesDir(), name);
        if (!file.exists())
        {
            return "";
        }
        try
        {
            FileInputStream is = new FileInputStream(file);
            // The length is read once. If the file shrinks meanwhile, only the bytes actually read
            // are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length)
            {
                int count = is.read(data, read, data.length - read);
                if (count < 0)
                {
                    break;
                }
                read += count;
            }
            is.close();
            return new String(data, 0, read, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public void deleteFile(String path)
    {
        deleteFile(new File(path));
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(File file)
    {
        // listFiles gives null for a plain file. Children are deleted first because a folder must
        // be empty to delete; failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * The dots after a progress text: ".", "..", "..." in turn; restart begins again at ".".
     */
    public synchronized String getLoadingDots(boolean restart)
    {
        if (restart)
        {
            mDots = 0;
        }
        // The count runs 0→1 ".", 1→2 "..", 2→3 "...", then 3→1 "." again.
        mDots = mDots % 3 + 1;
        return "...".substring(0, mDots);
    }
}
