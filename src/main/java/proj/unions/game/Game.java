package proj.unions.game;

import android.widget.RelativeLayout;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.Template_Page;

/**
 * The game page. MainActivity sets up the engine's view before this page is created; the game
 * itself then asks for the login data through CPPManager.
 */
public class Game extends Template_Page
{
    @Override
    public void onCreate(MainActivity activity, RelativeLayout layout, OnMyCallBack callBack)
    {
        // The layout and callback go unused; this page only logs that it was entered.
        L.d("===========Game page entered");
    }
}
