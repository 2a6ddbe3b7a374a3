/*
 * Runs MainActivity under Robolectric against a GameServer started on port 30009 from the
 * stubs/gameserver folder, and checks the update flow. The cases cover library and resource
 * downloads, the recorded client versions, the store prompt for a newer APK, error dialogs,
 * continued or restarted APK downloads, and zip entries that leave their folder. Cases change the
 * server through setNewestApk, fault or stop. The server and activity fields come from GameRun.
 * Downloaded files are checked byte for byte against the server's source files.
 */
package proj.unions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;
import proj.unions.game.MainActivity;
import proj.unions.general.SuperTools;
import proj.unions.resource.DownloadAPK;
import proj.unions.resource.DownloadGameLib;
import proj.unions.resource.DownloadGameRes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends GameRun {

    /**
     * Expected APK and store URLs are built from this base, and its port is the one the server is
     * started on.
     */
    private static final String HOST = "http://login.payserver.example:30009";

    /** Each case starts with a server that has answered nothing and has no fault. */
    @After
    public void restartServer() throws Exception {
        // The old server is stopped before the new one starts, since both use port 30009.
        server.stop();
        server = GameServer.start(30009, new File("stubs/gameserver"));
    }

    /**
     * Files.readAllBytes throws when the file is absent, so a download that never happened ends
     * the case with an exception rather than a mismatch.
     */
    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void firstStartFetchesTheLibAndChangedResourcesASecondFetchesNothing() throws Exception {
        // The activity is only created here, so the listeners below are in place before start,
        // resume and visible run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        final List<String> tips = new ArrayList<String>();
        // Each page added to the content frame's first child gets a listener, and each TextView
        // added directly to a page gets a TextWatcher, so every text set on those views is
        // appended to tips in order; views already present when a listener is attached are not
        // watched.
        ViewGroup pages = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        pages.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View page) {
                ((ViewGroup) page).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof TextView) {
                            ((TextView) child).addTextChangedListener(new TextWatcher() {
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // s is the whole new text, so each entry is a complete tip.
                                    tips.add(s.toString());
                                }

                                public void afterTextChanged(Editable s) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        controller.start().resume().visible();
        waitFor(() -> loginDialog() != null);
        // If "Update finished" never appeared, indexOf gives -1 and the ordering check fails; the
        // tips list is the failure message.
        assertTrue(tips.toString(), tips.indexOf("Checking resources") >= 0
                && tips.indexOf("Checking resources") < tips.indexOf("Update finished"));
        SuperTools tools = SuperTools.getInstance();
        assertArrayEquals(read("stubs/gameserver/lib/libgame.so"), read(tools.getSystemPath() + "libgame.so"));
        assertEquals("1", tools.readLocalFile("clientVersion_lib"));
        assertArrayEquals(read("stubs/gameserver/res/map/town.txt"), read(tools.getAPKPath() + "map/town.txt"));
        // The zip for town.txt is fetched exactly once, while bg.png gets no request and no file.
        assertEquals(1, requestsTo("/zip_pkm/map/town.txt.zip"));
        assertEquals(0, requestsTo("/zip_pkm/bg.png.zip"));
        assertFalse(new File(tools.getAPKPath() + "bg.png").exists());
        assertTrue(new String(read(tools.getDownloadResPath() + "versions.txt"), "UTF-8").contains("/map/town.txt,"));
        assertEquals("1", tools.readLocalFile("clientVersion_res"));
        ProgressBar bar = MainActivity.getCurLayout().findViewById(android.R.id.progress);
        assertEquals(bar.getMax(), bar.getProgress());

        // The first start's dialogs are dismissed before the second run.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Only the requests made after this index belong to the second start.
        int before = server.requests().size();
        startToLogin();
        List<String> second = server.requests().subList(before, server.requests().size());
        // The second check sends lib=1 and res=1, the versions the first start stored.
        assertTrue(second.toString(), second.contains("/res/check?lib=1&res=1&unionId=91197"));
        for (String request : second) {
            assertFalse(request, request.startsWith("/lib/") || request.startsWith("/zip_pkm/"));
        }
        // The second start still lists town.txt in versions.txt.
        assertTrue(new String(read(tools.getDownloadResPath() + "versions.txt"), "UTF-8").contains("/map/town.txt,"));
    }

    @Test
    public void anApkNoNewerThanTheClientLetsTheUpdateGoOn() {
        // The case has no assertion of its own and rests on startToLogin, so an APK at version 31
        // must not halt the flow, while version 32 in a later case does.
        server.setNewestApk(31, new byte[] {1});
        startToLogin();
    }

    @Test
    public void aResourceDownloadCutShortIsFetchedAgain() throws Exception {
        // The cut download must be fetched again for town.txt to match the source after login.
        server.fault("/zip_pkm/map/town.txt.zip", "cut");
        startToLogin();
        assertArrayEquals(read("stubs/gameserver/res/map/town.txt"), read(SuperTools.getInstance().getAPKPath() + "map/town.txt"));
    }

    @Test
    public void aMissingResourceListShowsTheDownloadErrorAndRecordsNoVersion() {
        server.fault("/zip_pkm/versions.txt", "gone");
        // setup() runs create, start, resume and visible in one call, unlike the staged start in
        // the first case.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for either dialog keeps the case from hanging when no error is shown.
        waitFor(() -> latestAlert() != null || loginDialog() != null);
        assertEquals("The download failed. Error:404", shadowOf(latestAlert()).getMessage());
        assertEquals("", SuperTools.getInstance().readLocalFile("clientVersion_res"));
    }

    @Test
    public void aNewerApkOnTheServerAsksToUpdateFromTheStore() {
        server.setNewestApk(32, new byte[] {1, 2, 3});
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> latestAlert() != null);
            AlertDialog update = latestAlert();
            assertEquals("Update", shadowOf(update).getTitle());
            assertEquals("A new version is available. Please download it from the store.", shadowOf(update).getMessage());
            // The positive button has empty text; the store is reached through the negative
            // button.
            assertEquals("", update.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor(() -> !update.isShowing());
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(HOST + "/apk/32.apk", store.getDataString());
            // No resource check is made, so the flow stops at the prompt.
            assertEquals(0, requestsTo("/res/check"));
        } finally {
            // Reset in finally so a failed assertion still leaves the server without a newer APK.
            server.setNewestApk(0, null);
        }
    }

    @Test
    public void anUnreachableServerShowsTheNetworkErrorThatEndsTheGame() throws Exception {
        server.stop();
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> latestAlert() != null);
            AlertDialog error = latestAlert();
            assertEquals("Network", shadowOf(error).getTitle());
            assertEquals("The network is not available, please check your connection. Error:-1", shadowOf(error).getMessage());
            error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // The negative button of the network error finishes the activity.
            waitFor(() -> activity.isFinishing());
        } finally {
            // The server is restarted even when an assertion fails.
            server = GameServer.start(30009, new File("stubs/gameserver"));
        }
    }

    @Test
    public void theApkDownloadContinuesAPartialFileOrTakesItWholeAndReportsAnHttpError() throws Exception {
        // The normal flow runs first, so activity is set before the APK is made newer.
        startToLogin();
        byte[] apk = new byte[20000];
        // The fixed seed gives the same 20000 bytes on every run.
        new Random(7).nextBytes(apk);
        server.setNewestApk(32, apk);
        try {
            String path = SuperTools.getInstance().getInstallAPKPath() + "32.apk";
            // The first 3000 bytes stand at the target path as a partial download that the next
            // run has to continue.
            FileOutputStream partial = new FileOutputStream(path);
            partial.write(apk, 0, 3000);
            partial.close();
            final List<String> done = new ArrayList<String>();
            JSONObject json = new JSONObject().put("newestVersion", 32).put("isUpdate", true).put("apkUrl", HOST + "/apk/32.apk");
            // Only code 1 carries the result, whose APKPath is collected; run is called directly
            // and the assertions follow at once, so the download has ended by then.
            new DownloadAPK(activity, (tag, code, result) -> {
                if (code == 1) {
                    done.add(result.optString("APKPath"));
                }
            }, json).run();
            assertEquals(path, done.get(0));
            assertArrayEquals(apk, read(path));

            server.fault("/apk/32.apk", "whole"); // the whole file again, though a part is there
            // The partial file is written again so the second run starts from the same 3000 bytes;
            // the file must then equal the APK, which also rules out the whole file being appended
            // after the part.
            partial = new FileOutputStream(path);
            partial.write(apk, 0, 3000);
            partial.close();
            new DownloadAPK(activity, (tag, code, result) -> { }, json).run();
            assertArrayEquals(apk, read(path));

            // No APK exists for version 33, so the server answers 404.
            json.put("newestVersion", 33).put("apkUrl", HOST + "/apk/33.apk");
            new DownloadAPK(activity, (tag, code, result) -> done.add(tag), json).run();
            waitFor(() -> latestAlert() != null);
            assertEquals("The download failed. Error:404", shadowOf(latestAlert()).getMessage());
            // The callback adds any tag it gets, yet done still holds only the first path, so the
            // failed download reports no callback.
            assertEquals(1, done.size());
        } finally {
            server.setNewestApk(0, null);
        }
    }

    @Test
    public void unzipRefusesAnEntryOutsideItsFolder() throws Exception {
        File dir = Files.createTempDirectory("unzip").toFile();
        File target = new File(dir, "in");
        target.mkdirs();
        File zip = new File(dir, "bad.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // The entry name climbs one folder out of target.
        out.putNextEntry(new ZipEntry("../evil.txt"));
        out.write("x".getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        // Both unzip methods must refuse the entry, one with -5 and the other with false, and
        // evil.txt must not appear beside target.
        assertEquals(-5, DownloadGameRes.unzipFile(zip.getPath(), target.getPath() + "/"));
        assertFalse(DownloadGameLib.unzipFile(zip.getPath(), target.getPath() + "/"));
        assertFalse(new File(dir, "evil.txt").exists());
    }
}
