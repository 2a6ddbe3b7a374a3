/*
 * Exercises the login dialog against the local server: account login and registration, Facebook
 * and Google sign-in through the Platform class, and the login data handed to the game over the
 * bridge. It also covers saved accounts and the hints shown for wrong passwords, unknown login
 * states and an unreachable server. Tests fill the dialog with enter() and wait for answers with
 * waitFor.
 */
package proj.unions;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.google.GooglePlus;
import com.calrivik.util.NetUtils;
import com.calrivik.util.SavaData;
import gameserver.GameServer;
import proj.unions.cppmanager.CPPManager;
import proj.unions.game.MainActivity;
import proj.unions.game.ThirdLogin;
import wx.ylxb.com.yzsdk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameRun {

    private static final CPPManager GAME = CPPManager.getInstance();

    /**
     * Both fields are set before the click, so the button's handler reads these values.
     */
    private static void enter(Dialog dialog, String account, String password, int button) {
        ((EditText) dialog.findViewById(R.id.et_account)).setText(account);
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.findViewById(button).performClick();
    }

    /**
     * A test that expects a second hint in the same dialog must hide the first one, or this
     * returns at once.
     */
    private static void waitForHint(Dialog dialog, String hint) {
        waitFor(() -> dialog.findViewById(R.id.tv_hint).getVisibility() == View.VISIBLE);
        assertEquals(hint, text(dialog, R.id.tv_hint));
    }

    /**
     * Takes the payload after the last " | " separator. It throws a NullPointerException if no
     * login notice was logged.
     */
    private static JSONObject lastLoginSent() throws Exception {
        String message = sentToGame("Third_NoticeLogin2_J2C");
        return new JSONObject(message.substring(message.lastIndexOf(" | ") + 3));
    }

    @Test
    public void anOfficialLoginEntersTheGameAndHandsItTheAccount() throws Exception {
        // Registers ann directly with the server so the wrong-password attempt below meets an
        // existing account.
        NetUtils.httpGet2("http://login.payserver.example:30009/user/yz/reg?name=ann&ps=secret&loginType=0", null);
        startToLogin();
        Dialog login = loginDialog();
        enter(login, "ann", "wrong", R.id.btn_login);
        waitForHint(login, "User does not exist, Please register");
        assertTrue(ShadowToast.showedToast("Login failed"));
        assertTrue(login.isShowing());

        enter(login, "ann", "secret", R.id.btn_login);
        waitFor(() -> MainActivity.getCurPageIndex() == MainActivity.S_Game);
        assertTrue(!login.isShowing() && ShadowToast.showedToast("Login successful"));
        GAME.recv("Third_NoticeReLogin_C2J", "OpenLoginUI", null);
        JSONObject sent = lastLoginSent();
        assertEquals("91197", sent.getString("channelid"));
        assertEquals("5", sent.getString("appid"));
        // uu-data is Base64 of a JSON object that holds the account name.
        byte[] data = java.util.Base64.getDecoder().decode(sent.getString("uu-data"));
        assertEquals("ann", new JSONObject(new String(data, StandardCharsets.UTF_8)).getString("name"));

        // The last account is saved under "Acount" in lastUseData, and its password under the
        // account name in UseListAccount. The game reads both back through the bridge.
        assertEquals("ann", SavaData.getInstance().readData("Acount", "lastUseData"));
        assertEquals("secret", SavaData.getInstance().readData("ann", "UseListAccount"));
        assertEquals("ann", GAME.returnResultToCPP("Third_Login_UserName_C2J", "", ""));
        assertEquals("secret", GAME.returnResultToCPP("Third_Login_UserPassword_C2J", "", ""));

        GAME.recv("Third_NoticeReLogin_C2J", "OpenLoginUI", null);
        waitFor(() -> loginDialog() != null);
        assertEquals("ann", text(loginDialog(), R.id.et_account));
        assertEquals("secret", text(loginDialog(), R.id.et_password));
    }

    @Test
    public void registrationFillsTheFieldsAndRefusesATakenName() {
        startToLogin();
        Dialog login = loginDialog();
        enter(login, "bob", "pw1", R.id.btn_register);
        waitFor(() -> ShadowToast.showedToast("Registration successful"));
        assertEquals("bob", text(login, R.id.et_account));
        enter(login, "bob", "other", R.id.btn_register);
        waitForHint(login, "The registration failed. The user name already exists");
    }

    @Test
    public void facebookAndGoogleLogInTheSignedInAccountOrCancel() throws Exception {
        Platform.signIn(Facebook.NAME, "fb-token", "fb-1", "Fay");
        startToLogin();
        loginDialog().findViewById(R.id.btn_facebook).performClick();
        waitFor(() -> MainActivity.getCurPageIndex() == MainActivity.S_Game);
        // The name parameter is URL-encoded JSON that starts with the token and openid. Facebook
        // logins carry loginType=4; the Google login below carries loginType=3.
        assertEquals(1, requestsTo("/user/yz/login?name=%7B%22access_token%22%3A%22fb-token%22%2C%22openid%22%3A%22fb-1%22"));
        assertTrue(server.requests().toString().contains("loginType=4"));

        ThirdLogin.fromClickLoginBtn();
        waitFor(() -> loginDialog() != null);
        // With no Google account signed in, pressing the button ends in the cancelled toast.
        loginDialog().findViewById(R.id.btn_google).performClick();
        waitFor(() -> ShadowToast.showedToast("Login cancelled"));

        Platform.signIn(GooglePlus.NAME, "g-token", "g-7", "Gus");
        loginDialog().findViewById(R.id.btn_google).performClick();
        waitFor(() -> sentToGame("Third_NoticeLogin2_J2C") != null);
        assertTrue(server.requests().toString().contains("loginType=3"));
        byte[] data = java.util.Base64.getDecoder().decode(lastLoginSent().getString("uu-data"));
        assertEquals("Gus", new JSONObject(new String(data, StandardCharsets.UTF_8)).getString("name"));
    }

    @Test
    public void theGameGetsItsAddressAndPhoneInfoAndReopensTheLogin() throws Exception {
        startToLogin();
        // Announcing the platform manager makes Java send a created notice, the login server's
        // host and port, and the phone info checked below.
        GAME.recv("Third_ThirdPlatformManager_Has_Created_C2J", "", null);
        assertNotNull(sentToGame("Third_CPPPlarformManager_Has_Created_J2C"));
        assertTrue(sentToGame("Third_SetLoginServiceAddress_J2C").endsWith("{\"IP\":\"login.payserver.example\",\"Port\":\"30009\"}"));
        String phone = sentToGame("Third_SavePhoneInfo_J2C");
        JSONObject info = new JSONObject(phone.substring(phone.lastIndexOf(" | ") + 3));
        assertEquals(91197, info.getInt("UnionId"));
        assertEquals("31", info.getString("APKVersionCode"));
        assertEquals("1", info.getString("LibVersion"));

        // Each event must reopen the login dialog. Dismissing it first lets the wait see a new one
        // appear.
        for (String event : new String[] {"ClickLoginBtn", "LoginFailed"}) {
            loginDialog().dismiss();
            GAME.recv("Third_NoticeReLogin_C2J", event, null);
            waitFor(() -> loginDialog() != null);
        }
    }

    @Test
    public void aNameAndPasswordWithSpacesAndSignsRegisterAndLogIn() throws Exception {
        startToLogin();
        Dialog login = loginDialog();
        enter(login, "ann lee", "p&ss #1", R.id.btn_register);
        waitFor(() -> ShadowToast.showedToast("Registration successful"));
        // The direct login uses the percent-encoded forms (%20, %26, %23), and its answer must
        // carry state 101.
        assertTrue(NetUtils.httpGet2("http://login.payserver.example:30009/user/yz/login?name=ann%20lee&ps=p%26ss%20%231&loginType=0",
                null).contains("\"state\":101"));
        enter(login, "ann lee", "p&ss #1", R.id.btn_login);
        waitFor(() -> MainActivity.getCurPageIndex() == MainActivity.S_Game);
    }

    @Test
    public void aLoginStateTheServerDoesNotKnowShowsAnError() {
        Platform.signIn(Facebook.NAME, "fb-token", "fb-1", "Fay");
        startToLogin();
        // The server now answers logins with state 102. The finally block restores 0 so later
        // tests on the shared server get normal answers.
        server.answerLogins(102);
        try {
            Dialog login = loginDialog();
            enter(login, "ann", "secret", R.id.btn_login);
            waitForHint(login, "Unknown Error");
            // Hiding the hint makes waitForHint wait for the Facebook attempt's own hint, which
            // reads differently from the account login's.
            login.findViewById(R.id.tv_hint).setVisibility(View.GONE);
            login.findViewById(R.id.btn_facebook).performClick();
            waitForHint(login, "未知错误");
        } finally {
            server.answerLogins(0);
        }
    }

    /** The saved login data is read without keeping its file open. */
    @Test
    public void savedDataIsReadAndItsFileClosed() throws Exception {
        SavaData data = SavaData.getInstance();
        data.writeData("Acount", "ann", "lastUseData");
        assertEquals("ann", data.readData("Acount", "lastUseData"));
        // Each read must leave no descriptor open on the store file, including a miss that returns
        // null and a read of the whole store.
        assertEquals(0, openFiles("lastUseData"));
        assertEquals(null, data.readData("NoSuchKey", "lastUseData"));
        assertEquals(0, openFiles("lastUseData"));
        assertTrue(data.readAllData("lastUseData").contains("Acount=ann"));
        assertEquals(0, openFiles("lastUseData"));
    }

    /**
     * Reads the links in /proc/self/fd, so it needs Linux. A descriptor closed between listing and
     * reading throws, and that descriptor is skipped.
     */
    private static int openFiles(String name) throws Exception {
        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open += Files.readSymbolicLink(fd.toPath()).toString().endsWith("/" + name) ? 1 : 0;
            } catch (java.io.IOException gone) {
            }
        }
        return open;
    }

    @Test
    public void anUnreachableServerShowsNetworkError() throws Exception {
        startToLogin();
        server.stop();
        try {
            Dialog login = loginDialog();
            enter(login, "ann", "secret", R.id.btn_login);
            waitForHint(login, "Network Error");
        } finally {
            // Restarted on the same port so stopServer and later tests in the class still find a
            // server.
            server = GameServer.start(30009, new File("stubs/gameserver"));
        }
    }
}
