/*
 * Runs login and register through two singleton operations and reports each outcome to a
 * YZListener as a JSON string whose "loginResult" is Success, Error, Cancel or registerSuccess,
 * with the parsed result under "data" on success. Official logins and registration go to
 * OfficialOperation, while FaceBook and Google logins go to ShareSDKOPeration. Every login first
 * writes "0" under "isFb" in SavaData, and only a FaceBook success writes "1". Official logins and
 * registrations that succeed save the credentials both as last-used and in a per-account list.
 */
package com.calrivik.module.login;

import android.content.Context;
import android.util.Log;

import com.calrivik.BaseOperation;
import com.calrivik.listener.YZListener;
import com.calrivik.module.OfficialOperation;
import com.calrivik.module.ShareSDKOPeration;
import com.calrivik.util.Constant;
import com.calrivik.util.SavaData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.View loginView;
    /**
     * Both are shared singletons fetched once in the constructor; officialOperation serves
     * Official login and register, shareSDKOperation serves FaceBook and Google.
     */
    private BaseOperation officialOperation, shareSDKOperation;
    /**
     * Stays null until setYZListener is called, yet every login callback and registerSuccess
     * dereferences it, so it must be set before any result arrives.
     */
    private YZListener mYzListener;
    private static String LOGTAG = "YYTAG";
    public static int MODE = 0;
    public static final String acountAndPassword="SaveSetting";
    /**
     * Taken from the view in the constructor and used only to open the private "login_data"
     * preferences when credentials are saved.
     */
    Context  mContext;

    /**
     * Hooks itself into the view through setPresenter and caches the view's Context, so the view
     * must already be able to supply a Context when passed in.
     */
    public LoginPresenter(LoginContract.View loginView) {
        this.loginView = loginView;
        loginView.setPresenter(this);
        officialOperation = OfficialOperation.getInstance();
        shareSDKOperation = ShareSDKOPeration.getInstance();
   mContext=loginView.getContext();
    }

    @Override
    public void openLogin() {
        loginView.showLoginUI();
    }

    public void setYZListener(YZListener listener) {
        mYzListener = listener;
    }


    /**
     * Picks a branch by login type; a type other than Official, FaceBook or Google matches
     * nothing, so no operation, callback or listener call happens. Each branch hides the loading
     * UI on every outcome, though this method never shows it.
     */
    @Override
    public void login(final Constant.LoginType loginType, final String userName, final String password) {

        if (loginType == Constant.LoginType.Official) {
            // Reset to "0" before the attempt, so an error or cancel leaves the flag at "0" even
            // if an earlier FaceBook login had set it to "1".
            SavaData.getInstance().writeData("isFb","0","count");

            officialOperation.login(loginType, userName, password, new BaseOperation.LoginCallback() {
                @Override
                public void loginSuccess(String result) {
                    loginView.hideLoadingUI();
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("loginResult", "Success");
                        // The result must be a JSON object string: for {"uid":"7"} the listener
                        // gets {"loginResult":"Success","data":{"uid":"7"}}; if parsing throws,
                        // the catch skips hiding the login UI, saving credentials and calling the
                        // listener.
                        JSONObject data = new JSONObject(result);
                        resultJson.put("data", data);
                        loginView.hideLoginUI();
                        // Only this Official branch saves credentials on login; the FaceBook and
                        // Google success handlers do not.
                        saveAcountAndPassword(userName,password);
                        saveUseAccountList(userName,password);
                        mYzListener.onLogin(resultJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loginError(String errorHint) {

                    loginView.hideLoadingUI();
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("loginResult", "Error");
                        // The error hint goes only to the view; the listener receives just
                        // {"loginResult":"Error"}.
                        loginView.showErrorUI(errorHint);
                        mYzListener.onLogin(resultJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loginCancel(String cancelHint) {
                    loginView.hideLoadingUI();

                    JSONObject resultJson = new JSONObject();
                    try {
                        // A cancel shows no error and drops cancelHint; the listener gets only
                        // {"loginResult":"Cancel"}.
                        resultJson.put("loginResult", "Cancel");
                        mYzListener.onLogin(resultJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (loginType == Constant.LoginType.FaceBook) {
            SavaData.getInstance().writeData("isFb","0","count");
            shareSDKOperation.login(loginType, userName, password, new BaseOperation.LoginCallback() {
                @Override
                public void loginSuccess(String result) {
                    Log.e(LOGTAG, "FaceBook登录成功了");
                    // The only place the flag becomes "1", written before the JSON is parsed, so
                    // it stays "1" even if parsing then fails.
                    SavaData.getInstance().writeData("isFb","1","count");
                    loginView.hideLoadingUI();
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("loginResult", "Success");
                        JSONObject data = new JSONObject(result);
                        resultJson.put("data", data);
                        loginView.hideLoginUI();
                        mYzListener.onLogin(resultJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loginError(String errorHint) {
                    Log.e(LOGTAG, "FaceBook登录失败了");
                    loginView.hideLoadingUI();
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("loginResult", "Error");
                        loginView.showErrorUI(errorHint);
                        mYzListener.onLogin(resultJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loginCancel(String cancelHint) {
                    Log.e(LOGTAG, "FaceBook登录取消了");
                    loginView.hideLoadingUI();

                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("loginResult", "Cancel");
                        mYzListener.onLogin(resultJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (loginType == Constant.LoginType.Google) {
            // Google logins reset the flag like the Official branch and never set it to "1".
            SavaData.getInstance().writeData("isFb","0","count");
            shareSDKOperation.login(loginType, userName, password, new BaseOperation.LoginCallback() {
                @Override
                public void loginSuccess(String result) {
                    Log.e(LOGTAG, "Google登录成功了");
                    loginView.hideLoadingUI();
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("loginResult", "Success");
                        JSONObject data = new JSONObject(result);
                        resultJson.put("data", data);
                        loginView.hideLoginUI();
                        mYzListener.onLogin(resultJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loginError(String errorHint) {
                    Log.e(LOGTAG, "Google登录失败了");
                    loginView.hideLoadingUI();
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("loginResult", "Error");
                        loginView.showErrorUI(errorHint);
                        mYzListener.onLogin(resultJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loginCancel(String cancelHint) {
                    Log.e(LOGTAG, "Google登录取消了");
                    loginView.hideLoadingUI();

                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("loginResult", "Cancel");
                        mYzListener.onLogin(resultJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Registration goes through OfficialOperation; on success it saves and shows the new
     * credentials, then reports through the same onLogin channel with "loginResult" set to
     * registerSuccess.
     */
    @Override
    public void register(final String account, final String password) {
        officialOperation.register(account, password, new BaseOperation.RegisterCallback() {
            @Override
            public void registerSuccess(String result) {
                Log.e(LOGTAG, "register成功了 ");
                // Saving and filling the view happen before the result is parsed, so they take
                // effect even when the parse below fails.
                saveAcountAndPassword(account,password);
                saveUseAccountList(account,password);
                loginView.showAcountAndPassword(account,password);
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("loginResult", "registerSuccess");
                    JSONObject data = new JSONObject(result);
                    resultJson.put("data", data);
                    // Hiding the loading UI sits after the parse, so an unparseable result skips
                    // it along with the listener call.
                    loginView.hideLoadingUI();
                    mYzListener.onLogin(resultJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void registerError(String errorHint) {
                Log.e(LOGTAG, "register失败了 ");
                loginView.hideLoadingUI();
                // A failed registration updates only the view; the listener is not called.
                loginView.showErrorUI(errorHint);
            }
        });
    }

    /**
     * Writes the account and password to SavaData under "Acount" and "PassWord" with
     * "lastUseData", then mirrors them into the private "login_data" preferences as "name" and
     * "pw"; apply() updates memory at once and writes to disk in the background.
     */
    public void saveAcountAndPassword( String _acount,String _password){

                  SavaData.getInstance().writeData("Acount",_acount,"lastUseData");

                  SavaData.getInstance().writeData("PassWord",_password,"lastUseData");
                  // CPPManager answers the game's account questions from "login_data".
                  mContext.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit().putString("name", _acount).putString("pw", _password).apply();

    }

    /**
     * Passes the account name in the slot where other calls give a fixed name such as "Acount",
     * with "UseListAccount", so each account name gets its own entry holding its password.
     */
    public void saveUseAccountList( String _acount,String _password){

            SavaData.getInstance().writeData(_acount,_password,"UseListAccount");

    }
}
