package proj.unions.general;

import android.widget.RelativeLayout;

import proj.unions.game.MainActivity;

/**
 * A page of MainActivity: created each time the page is switched to, after its layout and
 * background are attached.
 */
public abstract class Template_Page
{
    /**
     * Runs on every switch to the page; the pages shown here ignore the callback.
     */
    public abstract void onCreate(MainActivity activity, RelativeLayout layout, OnMyCallBack callBack);
}
