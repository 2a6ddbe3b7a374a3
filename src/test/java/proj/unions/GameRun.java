/*
 * Base for the Robolectric tests. Each test class shares one local server on port 30009, started
 * with the stubs/gameserver directory. Each test starts with external storage mounted. Tests start
 * MainActivity with startToLogin() and then poll with waitFor. The remaining helpers look up
 * dialogs, captured log lines and the requests the server received.
 */
package proj.unions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import gameserver.GameServer;
import proj.unions.game.MainActivity;
import wx.ylxb.com.yzsdk.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the game as the README's start does: the server stand-in on the configured port, the
 * device's storage mounted, MainActivity started and the main looper run.
 */
public abstract class GameRun {

    /**
     * Static, so it lives for the whole class. A test that stops it must start it again on the
     * same port for stopServer and later tests.
     */
    protected static GameServer server;
    protected MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start(30009, new File("stubs/gameserver"));
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts MainActivity and runs the start-up until the SDK login dialog shows. */
    protected MainActivity startToLogin() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> loginDialog() != null);
        return activity;
    }

    /**
     * Fails after 30 seconds. Each round runs the main looper's queued tasks and then sleeps 10 ms
     * so other threads can make progress. An interrupt ends the wait as a test failure.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The login dialog is recognised by its account field.
     */
    protected static Dialog loginDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.et_account) != null) {
                return dialog;
            }
        }
        return null;
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Leaving out the login dialog keeps a login prompt from being taken for the alert a test
        // is waiting for.
        return dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(R.id.et_account) == null ? (AlertDialog) dialog : null;
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The last message of this type that Java sent to the game's C++ side, or null. */
    protected static String sentToGame(String eventType) {
        String found = null;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Cocos2dxHelper");
        for (ShadowLog.LogItem item : logs) {
            if (item.msg.startsWith("sendMsgToCPlusPlus " + eventType + " | ")) {
                found = item.msg;
            }
        }
        return found;
    }

    protected static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A prefix match, so requests for the same path with any query string are counted too.
     */
    protected static int requestsTo(String path) {
        int count = 0;
        for (String request : server.requests()) {
            if (request.startsWith(path)) {
                count++;
            }
        }
        return count;
    }
}
