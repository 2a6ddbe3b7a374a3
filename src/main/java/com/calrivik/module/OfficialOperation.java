/*
 * Registers and logs in accounts against the game server for the official channel, as the
 * BaseOperation implementation. init must run first to store the Context used to read the server
 * IP and port. register and login each build a GET URL with the encoded name and password, fetch
 * it on a new thread, and map the server's numeric state to a callback. The callbacks run on that
 * worker thread.
 */
package com.calrivik.module;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.calrivik.BaseOperation;
import com.calrivik.util.Constant;
import com.calrivik.util.SuperTool;
import com.calrivik.util.YZUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialOperation implements BaseOperation {
    private String LOGTAG = "YYTAG";
    private Context mContext;
    private static OfficialOperation instance;

    private OfficialOperation() {
    }

    /**
     * Lazily creates the single object on first use; its mContext stays null until init is called.
     */
    public static OfficialOperation getInstance() {
        if (instance == null) {
            instance = new OfficialOperation();
        }
        return instance;
    }

    @Override
    public void register(final String account, final String password, final RegisterCallback registerCallback) {
        String IP_port = SuperTool.getProperties(mContext, "IP") + SuperTool.getProperties(mContext, "port");
        String format = IP_port + "/user/yz/reg?name=%s&ps=%s&remark=%s&version=%s&loginType=%s";
        // remark is empty, version is "1.0" and loginType is "0". Uri.encode escapes reserved
        // characters, so the password "a&b" is sent as "a%26b".
        final String url = String.format(format, Uri.encode(account), Uri.encode(password), "", "1.0", "0");
        // the password is masked in the log
        Log.e(LOGTAG, "url=" + String.format(format, account, "******", "", "1.0", "0"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dataResult = YZUtil.getData(url);
                if (dataResult != null) {
                    try {
                        JSONObject jsonResult = new JSONObject(dataResult);
                        int state = jsonResult.optInt("state", 0);
                        Log.e(LOGTAG, "state=" + state);
                        if (state == 111) {
                            JSONObject data = jsonResult.getJSONObject("data");
                            registerCallback.registerSuccess(data.toString());
                        } else if (state == 110) {
                            // getJSONObject throws when "data" is absent, which sends the error
                            // path to the catch and reports "Unknown Error" instead.
                            jsonResult.getJSONObject("data").optString("msg", " ");
                            registerCallback.registerError("The registration failed. The user name already exists");
                        } else {
                            registerCallback.registerError("Unknown Error");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        registerCallback.registerError("Unknown Error");
                    }
                } else {
                    registerCallback.registerError("Network Error");
                }
            }
        }).start();
    }

    @Override
    public void login(Constant.LoginType loginType, final String account, final String password, final LoginCallback loginCallback) {
        String IP_port = SuperTool.getProperties(mContext, "IP") + SuperTool.getProperties(mContext, "port");
        String format = IP_port + "/user/yz/login?name=%s&ps=%s&remark=%s&version=%s&loginType=%s";
        final String url = String.format(format, Uri.encode(account), Uri.encode(password), "", "1.0", "0");


        new Thread(new Runnable() {
            @Override
            public void run() {
                String dataResult = YZUtil.getData(url);
                if (dataResult != null) {
                    try {
                        JSONObject jsonResult = new JSONObject(dataResult);
                        int state = jsonResult.optInt("state", 0);
                        if (state == 101) {
                            JSONObject data = jsonResult.getJSONObject("data");
                            loginCallback.loginSuccess(data.toString());
                        } else if (state == 100) {
                            loginCallback.loginError("User does not exist, Please register");
                        } else {
                            loginCallback.loginError("Unknown Error");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginCallback.loginError("Unknown Error");
                    }
                } else {
                    loginCallback.loginError("Network Error");
                }
            }
        }).start();


    }

    /**
     * Must be called before register or login, which read the server address through this Context.
     */
    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate() {
    }


    @Override
    public void onDestroy() {
    }


}
