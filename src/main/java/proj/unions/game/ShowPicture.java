package proj.unions.game;

import android.widget.RelativeLayout;

import org.json.JSONObject;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;
import proj.unions.general.Template_Page;

/**
 * The first page: its picture is the page background; after a short delay the update page follows.
 */
public class ShowPicture extends Template_Page
{
    /**
     * Milliseconds before the update page follows.
     */
    public static final int SHOW_TIME = 1500;

    @Override
    public void onCreate(MainActivity activity, RelativeLayout layout, OnMyCallBack callBack)
    {
        // delayAction calls back on a background thread, so switchStatus is called off the UI
        // thread.
        SuperTools.delayAction(SHOW_TIME, new OnMyCallBack()
        {
            @Override
            public void onReceive(String tag, int code, JSONObject json)
            {
                MainActivity.switchStatus(MainActivity.S_UpdateRes);
            }
        });
    }
}
