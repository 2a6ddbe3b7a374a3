/*
 * Checks the page flow of MainActivity, from the picture page through the update page into the
 * game. It also checks the exit dialog opened by back, and that a page switched back to stays
 * attached. The pages share one container under the content view. Entering the game puts that
 * container in a FrameLayout after the Cocos2dxGLSurfaceView, and a later game status removes it.
 */
package proj.unions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import proj.unions.cppmanager.CPPManager;
import proj.unions.game.MainActivity;
import proj.unions.game.ShowPicture;
import proj.unions.game.ThirdLogin;
import proj.unions.general.GameView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends GameRun {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pagesFollowFromPictureToUpdateToGameAndLeaveTheGameView() throws Exception {
        // The activity is only created, not started, so the picture page is still current when
        // checked.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        ViewGroup pages = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        RelativeLayout picturePage = (RelativeLayout) pages.getChildAt(0);
        View background = picturePage.getChildAt(0);
        assertEquals(MainActivity.S_ShowPic, MainActivity.getCurPageIndex());
        assertTrue(background instanceof GameView);
        // Native graphics mode makes drawing real, so the centre pixel of this 40x20 bitmap shows
        // the background colour.
        Bitmap drawn = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        background.layout(0, 0, 40, 20);
        background.draw(new Canvas(drawn));
        assertEquals(Color.rgb(24, 52, 96), drawn.getPixel(20, 10));

        // Starting and showing the activity moves to the update page and the login dialog. The
        // picture page is still the container's first child at this point.
        controller.start().resume().visible();
        waitFor(() -> loginDialog() != null);
        assertEquals(MainActivity.S_UpdateRes, MainActivity.getCurPageIndex());
        RelativeLayout updatePage = MainActivity.getCurLayout();
        assertSame(picturePage, pages.getChildAt(0));

        // A login payload entered directly moves to the game page and detaches the picture page.
        ThirdLogin.entryGame("{\"channelid\":\"91197\",\"appid\":\"5\",\"uu-data\":\"e30=\"}");
        waitFor(() -> MainActivity.getCurPageIndex() == MainActivity.S_Game && picturePage.getParent() == null);
        // The content view's child is now a FrameLayout holding the GL view first and the page
        // container second.
        FrameLayout game = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(game.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(pages, game.getChildAt(1));
        assertSame(updatePage, pages.getChildAt(0));

        JSONObject status = new JSONObject("{\"serverId\":1,\"serverName\":\"S1\",\"loginId\":\"L\",\"uuid\":\"U\","
                + "\"roleName\":\"R\",\"roleLv\":1,\"roleVipLv\":0}");
        // showLoadResBg removes the page container, leaving only the GL view.
        CPPManager.getInstance().recv("Third_NoticeGameStatus_C2J", "showLoadResBg", status);
        waitFor(() -> pages.getParent() == null);
        assertEquals(1, game.getChildCount());
    }

    @Test
    public void backOpensOneExitDialogThatCancelClosesAndExitEndsTheGame() {
        startToLogin();
        // In the exit dialog, Exit is on the negative button and Cancel on the positive one.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog exit = latestAlert();
        assertEquals("Dragon Saga", shadowOf(exit).getTitle());
        assertEquals("Do you want to leave the game?", shadowOf(exit).getMessage());
        assertEquals("Exit", exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("Cancel", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText());

        // More back presses while the dialog shows add no dialog and don't finish the activity.
        int shown = ShadowDialog.getShownDialogs().size();
        activity.dispatchKeyEvent(back);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertFalse(activity.isFinishing());

        // Cancel closes the dialog. The game's back event then opens a new one, whose Exit button
        // finishes the activity and kills the process.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !exit.isShowing());
        CPPManager.getInstance().recv("Third_NoticeBackBtnEvent_C2J", "", null);
        AlertDialog again = latestAlert();
        assertNotSame(exit, again);
        assertFalse(activity.isFinishing());

        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aPageSwitchedBackToStaysShown() {
        startToLogin();
        RelativeLayout updatePage = MainActivity.getCurLayout();
        // Dismissing every dialog lets the wait below see the login dialog appear again.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        MainActivity.switchStatus(MainActivity.S_ShowPic);
        // Waits one second past the picture's show time. After that, the update page must still be
        // the current layout and still attached.
        long later = System.currentTimeMillis() + ShowPicture.SHOW_TIME + 1000;
        waitFor(() -> System.currentTimeMillis() > later && loginDialog() != null);
        assertSame(updatePage, MainActivity.getCurLayout());
        assertNotNull(updatePage.getParent());
    }
}
