// The start: runs MainActivity in Robolectric as a device would, with the game server stand-in
// answering on the port that the settings name. It does the host's part only (mounted storage, the
// main looper), waits through the start-up until the SDK login dialog shows, and prints what the
// screen shows on the way. Run it with the README's start command.
package start;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import gameserver.GameServer;
import proj.unions.game.MainActivity;
import proj.unions.general.GameView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start(30009, new File("stubs/gameserver"));
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
            MainActivity activity = controller.get();
            print("Page " + MainActivity.getCurPageIndex() + " (first page)", activity.getWindow().getDecorView());
            controller.start().resume().visible();

            int page = MainActivity.S_ShowPic;
            String lastTip = "";
            long deadline = System.currentTimeMillis() + 120000;
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            do {
                if (page != MainActivity.getCurPageIndex()) {
                    page = MainActivity.getCurPageIndex();
                    print("Page " + page + " (update page)", activity.getWindow().getDecorView());
                }
                String tip = updateTip(activity.getWindow().getDecorView());
                if (tip != null && !tip.equals(lastTip)) {
                    lastTip = tip;
                    System.out.println("  tip: " + tip);
                }
                if (looper.isIdle()) {
                    Thread.sleep(10);
                } else {
                    looper.runOneTask();
                }
            } while (loginDialog() == null && System.currentTimeMillis() < deadline);
            print("Page " + MainActivity.getCurPageIndex() + " (update page, at the end)", activity.getWindow().getDecorView());
            Dialog login = loginDialog();
            if (login == null) {
                throw new AssertionError("the login dialog did not show");
            }
            print("Login dialog", login.getWindow().getDecorView());
            System.out.println("Game server answered: " + server.requests());
        } finally {
            server.stop();
        }
    }

    private static Dialog loginDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow().getDecorView().findViewById(wx.ylxb.com.yzsdk.R.id.et_account) != null) {
                return dialog;
            }
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest.isShowing() && latest.findViewById(wx.ylxb.com.yzsdk.R.id.et_account) == null) {
            print("Dialog", latest.getWindow().getDecorView());
            throw new AssertionError("a dialog other than the login showed");
        }
        return null;
    }

    private static String updateTip(View root) {
        ProgressBar bar = root.findViewById(android.R.id.progress);
        if (bar == null) {
            return null;
        }
        ViewGroup parent = (ViewGroup) bar.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView) {
                return "\"" + ((TextView) child).getText() + "\" [bar " + bar.getProgress() + "/" + bar.getMax() + "]";
            }
        }
        return null;
    }

    private static void print(String title, View root) {
        System.out.println("== " + title + " ==");
        print(root, "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view instanceof EditText) {
            line.append(" text=\"").append(((EditText) view).getText()).append("\" hint=\"").append(((EditText) view).getHint()).append('"');
        } else if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof GameView) {
            line.append(" (the page background, assets/bg.png)");
        } else if (view instanceof ProgressBar) {
            line.append(" ").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
