/*
 * Page that runs a ResManager on its layout and then starts the third-party login on the same
 * layout.
 */
package proj.unions.game;

import android.widget.RelativeLayout;

import org.json.JSONObject;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.Template_Page;
import proj.unions.resource.ResManager;

public class UpdateRes extends Template_Page
{

    @Override
    public void onCreate(MainActivity activity, final RelativeLayout layout, OnMyCallBack callBack)
    {
        ResManager resManager = new ResManager(activity, layout);
        // The callback ignores its tag, code and payload, so ThirdLogin.create runs whatever
        // result the manager reports.
        resManager.run(new OnMyCallBack()
        {
            @Override
            public void onReceive(String tag, int code, JSONObject json)
            {
                ThirdLogin.create(layout);
            }
        });
    }


}
