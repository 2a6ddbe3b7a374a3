package proj.unions.game;

import android.widget.RelativeLayout;

import com.calrivik.YZSDK;

import proj.unions.cppmanager.CPPManager;
import proj.unions.general.L;

/**
 * Joins the SDK login to the game: the login data is kept until the game asks for it.
 */
public class ThirdLogin
{
    /**
     * Kept after the game page opens, so that the game's first login UI can reuse it. It is never
     * cleared.
     */
    private static String mLoginData = null;

    /** End of the update: opens the SDK login. */
    public static void create(RelativeLayout layout)
    {
        YZSDK.getInstance().login();
    }

    /** The SDK login succeeded: enter the game page, or hand the data on if the game shows. */
    public static void entryGame(String data)
    {
        mLoginData = data;
        // The game page already shows, so switching again is skipped and the data goes straight to
        // the game.
        if (MainActivity.getCurPageIndex() == MainActivity.S_Game)
        {
            CPPManager.getInstance().noticeLoginGame(data);
        }
        else
        {
            MainActivity.switchStatus(MainActivity.S_Game);
        }
    }

    public static void fromOpenLoginUI(boolean isFirst)
    {
        // The stored data is reused only on the first opening; later openings, or a first one with
        // nothing stored, reopen the SDK login.
        if (isFirst && mLoginData != null)
        {
            CPPManager.getInstance().noticeLoginGame(mLoginData);
        }
        else
        {
            YZSDK.getInstance().login();
        }
    }

    public static void fromClickLoginBtn()
    {
        YZSDK.getInstance().login();
    }

    public static void fromLoginStatus(boolean isSuccess)
    {
        // A failed login reopens the SDK login; a success needs nothing here.
        if (!isSuccess)
        {
            YZSDK.getInstance().login();
        }
    }

    public static void fromCloseLoginUI()
    {
        L.d("===========game closed its login UI");
    }
}
