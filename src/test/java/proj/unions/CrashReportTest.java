/*
 * Checks that the crash handler the game installs writes reports to a local log and passes each
 * uncaught exception on to the default handler set before it. A recording handler is installed
 * first. Starting MainActivity replaces it with CrashHandler. The test then sends a report of its
 * own, throws on a fresh thread, and reads the log from the app's files directory.
 */
package proj.unions;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.testin.agent.a.CrashHandler;
import proj.unions.game.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Alone in its JVM: the crash handler is installed once, over the handler set here. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends GameRun {

    /**
     * Added to from the dying thread's handler and read on the test thread, so it is a thread-safe
     * list.
     */
    private static final List<Throwable> HANDED_ON = new CopyOnWriteArrayList<Throwable>();

    @BeforeClass
    public static void earlierHandler() {
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> HANDED_ON.add(throwable));
    }

    @Test
    public void anUncaughtExceptionIsKeptLocallyAndHandedOn() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // a report the game sends itself comes first; the crash after it is still kept
        CrashHandler.getInstance(activity).sendError(10, "a report of its own", "");
        Thread game = new Thread(() -> {
            throw new IllegalStateException("the game broke");
        });
        game.start();
        // The uncaught handler runs on the dying thread before it ends, so once join returns the
        // log can be read. The wait is capped at ten seconds.
        game.join(10000);
        String kept = new String(Files.readAllBytes(new File(activity.getFilesDir(), "testin_crash.log").toPath()), "UTF-8");
        assertTrue(kept, kept.contains("a report of its own") && kept.contains("IllegalStateException: the game broke"));
        assertEquals("the game broke", HANDED_ON.get(0).getMessage());
    }
}
