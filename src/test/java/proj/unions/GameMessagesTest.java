/*
 * Drives the Java side of the game's message bridge the way the C++ side would, through
 * CPPManager.recv and returnResultToCPP. Each test checks where a message lands: the saved role
 * store, analytics log lines, static fields of the GL view, started intents or dialogs. Most tests
 * first run the game to the login dialog so the bridge has an activity. AppsFlyer calls are
 * counted from Robolectric's captured log; Adjust calls are counted through a logger proxy that
 * fills a shared list.
 */
package proj.unions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.ILogger;
import com.calrivik.util.SavaData;
import com.calrivik.util.Encrypt.CommonUtil;
import proj.unions.cppmanager.CPPManager;
import proj.unions.general.SuperTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameMessagesTest extends GameRun {

    private static final CPPManager GAME = CPPManager.getInstance();

    /**
     * Builds the seven role fields that status messages carry. The level is an Object so a test
     * can pass a string such as "six".
     */
    private static JSONObject role(Object level) throws Exception {
        return new JSONObject().put("serverId", 3).put("serverName", "North").put("loginId", "L3").put("uuid", "u-3")
                .put("roleName", "Kai").put("roleLv", level).put("roleVipLv", 2);
    }

    /**
     * Entries stay until a test clears the list, so counts add up across calls within one test.
     */
    private static final List<String> ADJUST = new CopyOnWriteArrayList<String>();

    /** Adjust's own log lines (a production build prints none); each event tracked leaves one. */
    private static void recordAdjust() {
        // Every ILogger call reaches this handler. Only calls shaped as (format, argument array)
        // are recorded, formatted with String.format.
        AdjustFactory.setLogger((ILogger) Proxy.newProxyInstance(ILogger.class.getClassLoader(), new Class<?>[] {ILogger.class},
                (proxy, method, args) -> {
                    if (args != null && args.length == 2 && args[0] instanceof String) {
                        ADJUST.add(String.format((String) args[0], (Object[]) args[1]));
                    }
                    return null;
                }));
    }

    /**
     * Uses the Adjust list when tag is "Adjust", otherwise the messages Robolectric captured under
     * that tag. For example, two Adjust lines that both hold "trackEvent" give 2.
     */
    private static int logs(String tag, String part) {
        int count = 0;
        List<String> lines = new ArrayList<String>(ADJUST);
        if (!tag.equals("Adjust")) {
            lines.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                lines.add(item.msg);
            }
        }
        for (String line : lines) {
            if (line.contains(part)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aGameStatusSavesTheSevenRoleFieldsOnlyWhenAllAreThere() throws Exception {
        startToLogin();
        GAME.recv("Third_NoticeGameStatus_C2J", "entryGame", role(9));
        SavaData saved = SavaData.getInstance();
        String[] keys = {"serverId", "serverName", "loginId", "uuid", "roleName", "roleLv", "roleVipLv"};
        String[] values = {"3", "North", "L3", "u-3", "Kai", "9", "2"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(values[i], saved.readData(keys[i], "count"));
        }
        // This message lacks roleVipLv, so none of its fields are saved, not even the new name or
        // level 10.
        JSONObject partial = role(10).put("roleName", "Other");
        partial.remove("roleVipLv");
        GAME.recv("Third_NoticeGameStatus_C2J", "entryGame", partial);
        assertEquals("Kai", saved.readData("roleName", "count"));
        assertEquals("9", saved.readData("roleLv", "count"));
    }

    @Test
    public void levelsAndANewNameAreReportedOnce() throws Exception {
        startToLogin();
        recordAdjust();
        ADJUST.clear();
        // Level 4 logs one AppsFlyer level event but tracks no Adjust event.
        GAME.recv("Third_PlayerStatus_C2J", "upgradeRoleLv", role(4));
        assertEquals(1, logs("YYTAG", "AppsFlyer event af_level_achieved {af_level=4}"));
        assertEquals(0, logs("Adjust", "trackEvent"));
        // Sending level 5 twice still tracks exactly one Adjust event.
        GAME.recv("Third_PlayerStatus_C2J", "upgradeRoleLv", role(5));
        GAME.recv("Third_PlayerStatus_C2J", "upgradeRoleLv", role(5));
        assertEquals(1, logs("Adjust", "trackEvent"));
        assertEquals("2", SavaData.getInstance().readData("CompleteCourse", "Setting"));
        GAME.recv("Third_PlayerStatus_C2J", "upgradeRoleLv", role("six"));
        assertEquals(0, logs("YYTAG", "{af_level=six}"));

        // ADJUST was not cleared, so the expected 2 is the level-5 event plus one for the new
        // name. The repeated createName adds nothing to either count.
        GAME.recv("Third_PlayerStatus_C2J", "createName", role(6));
        GAME.recv("Third_PlayerStatus_C2J", "createName", role(6));
        assertEquals(2, logs("Adjust", "trackEvent"));
        assertEquals(1, logs("YYTAG", "AppsFlyer event create_role"));
    }

    @Test
    public void theGameReadsPathsNetworkAndAccountFromJava() {
        startToLogin();
        // Each answer is compared with what SuperTools or the application info report directly. An
        // unknown key gives an empty string.
        assertEquals(SuperTools.getInstance().getAPKPath(), GAME.returnResultToCPP("Third_GameRes_Path_C2J", "", ""));
        assertEquals(String.valueOf(SuperTools.getInstance().getPhoneNetworkType()), GAME.returnResultToCPP("Third_GetPhoneNetworkType_C2J", "", ""));
        assertEquals("true", GAME.returnResultToCPP("Third_GetPhoneNetworkIsConn_C2J", "", ""));
        assertEquals(activity.getApplicationInfo().sourceDir, GAME.returnResultToCPP("Third_Install_Apk_Zip_Dir_C2J", "", ""));
        assertEquals("pkm", GAME.returnResultToCPP("Third_Install_Apk_Zip_Filter_C2J", "", ""));
        assertEquals("", GAME.returnResultToCPP("Third_APK_Account_C2J", "", ""));
        assertEquals("888888", GAME.returnResultToCPP("Third_APK_Password_C2J", "", ""));
        assertEquals("", GAME.returnResultToCPP("Third_Unknown_C2J", "", ""));
    }

    @Test
    @Config(qualifiers = "land")
    public void theScreenOrientationIsTheConfigurationsNotTheDisplayRotation() {
        Context app = RuntimeEnvironment.getApplication();
        // The configuration says landscape while the display is rotated 90 degrees, so the result
        // shows which of the two is read.
        shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, CommonUtil.getScreenOrientation(app));
    }

    @Test
    public void whiteListStoreGiftSupportAndRoleMessagesReachTheirTargets() throws Exception {
        startToLogin();
        GAME.recv("Third_InputWhiteList_C2J", "All", new JSONObject());
        assertTrue(Cocos2dxGLSurfaceView.isAllUse);
        // A '#'-separated list turns off "All" and fills the white list, with no entry for the
        // trailing separator. Both timings are taken from the JSON.
        GAME.recv("Third_InputWhiteList_C2J", "bag#shop#", new JSONObject().put("hideGameUITime", 3).put("showGameUITime", 5));
        assertFalse(Cocos2dxGLSurfaceView.isAllUse);
        assertEquals("[bag, shop]", Cocos2dxGLSurfaceView.mLocalWhiteList.toString());
        assertEquals(3, Cocos2dxGLSurfaceView.hideGameUITime);
        assertEquals(5, Cocos2dxGLSurfaceView.showGameUITime);

        GAME.recv("openAppInAppstore", "", new JSONObject().put("url", "market://details?id=com.lanvedor.saiya.and.fr"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lanvedor.saiya.and.fr", store.getDataString());

        recordAdjust();
        ADJUST.clear();
        // A completed gift with a price tracks one Adjust event. The same gift without a price
        // tracks none, so the count stays at 1.
        GAME.recv("getGiftComplete", "", new JSONObject().put("uuid", "u-3").put("payGiftID", "g1").put("price", "4.99"));
        assertEquals(1, logs("Adjust", "trackEvent"));
        GAME.recv("getGiftComplete", "", new JSONObject().put("uuid", "u-3").put("payGiftID", "g1"));
        assertEquals(1, logs("Adjust", "trackEvent"));

        GAME.recv("showKefu", "", null);
        waitFor(() -> latestAlert() != null);
        assertEquals("FAQ", shadowOf(latestAlert()).getTitle());

        // Role info arrives as JSON in the second argument. Text that isn't JSON leaves the uuid
        // and name from the previous message in place.
        GAME.recv("Third_RoleInfo_Sound_C2J", "{\"uuid\":\"u-8\",\"name\":\"Mia\"}", null);
        GAME.recv("Third_RoleInfo_Sound_C2J", "not json", null);
        assertEquals("u-8", GAME.getUuid());
        assertEquals("Mia", GAME.getName());
    }
}
