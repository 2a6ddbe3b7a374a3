/*
 * Signs a user in through Facebook or Google with ShareSDK, then logs into the game backend with
 * that account. init must run first to keep the context and start MobSDK with keys from
 * properties. login stores the callback and login type, and authorize attaches the shared listener
 * and requests the user's info. On completion the listener URL-encodes a JSON of token, user ID
 * and nickname and calls /user/yz/login on a background thread; platform errors and cancels go to
 * loginError and loginCancel as small JSON strings.
 */
package com.calrivik.module;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;

import com.mob.MobSDK;
import com.calrivik.BaseOperation;
import com.calrivik.util.Constant;
import com.calrivik.util.SuperTool;
import com.calrivik.util.YZUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSDKOPeration implements BaseOperation {

    /**
     * Created on the first getInstance call and reused afterwards, so mLoginCallback and
     * mLoginType belong to the most recent login call.
     */
    private static ShareSDKOPeration instance;
    private Context mContext;
    private String LOGTAG = "YYTAG";
    private BaseOperation.LoginCallback mLoginCallback;
    private Constant.LoginType mLoginType;

    private ShareSDKOPeration(){}
    public static ShareSDKOPeration getInstance(){
        if(instance==null){
            instance = new ShareSDKOPeration();
        }
        return instance;
    }
    /**
     * One listener serves both platforms; it tells them apart only through mLoginType.
     */
    private  PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            Log.e(LOGTAG,"onComplete回调了~hashMap="+res.toString());
            Log.e(LOGTAG,"授权情况 ="+platform.isAuthValid());
            // Reads the account from the platform's stored data rather than from the res map.
            String token = platform.getDb().getToken();
            String userId = platform.getDb().getUserId();
            String nickName = platform.getDb().getUserName();
            JSONObject nameJson = new JSONObject();
            // Only whether a token exists is logged, never its value.
            Log.e(LOGTAG,"onComplete回调了token="+(token == null ? "null" : "***"));
            Log.e(LOGTAG,"onComplete回调了userId="+userId);
            Log.e(LOGTAG,"onComplete回调了nickName="+nickName);
            try {
                nameJson.put("access_token",token);
                nameJson.put("openid", userId);
                nameJson.put("nickname", nickName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

             /*
                 * 组织请求参数列表
                 */
            String encodedData = "";
            try {
                // Encoding lets the JSON braces, quotes and commas travel in one query value; on
                // failure encodedData stays "".
                encodedData = java.net.URLEncoder.encode(nameJson.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String format = SuperTool.getProperties(mContext, "IP") + SuperTool.getProperties(mContext, "port")+"/user/yz/login?name=%s&ps=%s&remark=%s&version=%s&loginType=%s";
            // ps and remark are empty and version is fixed at 1.0. loginType is "4" for Facebook
            // and "3" for any other type, so a Google login sends loginType=3.
            final String url  =String.format(format,encodedData,"","","1.0",mLoginType==Constant.LoginType.FaceBook?"4":"3");
            // The request runs off the listener's thread, so every LoginCallback method is called
            // on this background thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String dataResult = YZUtil.getData(url);
                    if (null != dataResult) {
                        try {
                            JSONObject jsonResult = new JSONObject(dataResult);
                            // A missing state reads as 0 and falls into the "未知错误" branch.
                            int state = jsonResult.optInt("state", 0);
                            Log.e(LOGTAG,"state="+state);
                            if (state == 101) { /** 101登录成功 */
                                JSONObject data = jsonResult.getJSONObject("data");
                                // Not null-checked, unlike onError and onCancel; login must have
                                // set the callback first.
                                mLoginCallback.loginSuccess(data.toString());
                            } else if (state == 100) { /** 100用户不存在 */
                                mLoginCallback.loginError("用户不存在,请注册");
                            } else {
                                mLoginCallback.loginError("未知错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            /** json解析错误 */
                            mLoginCallback.loginError("未知错误");
                        }
                    } else { /** 网络错误 */
                        mLoginCallback.loginError("网络错误");
                    }
                }
            }).start();



        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Log.e(LOGTAG,"onError回调了i="+action);
            Log.e(LOGTAG,"onError回调了getMessage="+throwable.getMessage());
            if(mLoginCallback!=null){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("loginResult","Error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mLoginCallback.loginError(jsonObject.toString());
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
                if(mLoginCallback!=null){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("loginResult","Cancel");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mLoginCallback.loginCancel(jsonObject.toString());
                }
        }
    };
    @Override
    public void register(String userName, String userPwd, RegisterCallback registerCallback) {

    }

    @Override
    public void login(final Constant.LoginType loginType, String userName, String pwd, LoginCallback _LoginCallback) {
        this.mLoginCallback = _LoginCallback;
        this.mLoginType = loginType;
        if(loginType == Constant.LoginType.FaceBook){
            final Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
            facebook.SSOSetting(false);
            // authorize receives a new Facebook instance and applies SSOSetting(false) to that
            // instance as well.
            authorize(new Facebook());
        }else if(loginType == Constant.LoginType.Google){
            final Platform google = ShareSDK.getPlatform(GooglePlus.NAME);
            google.SSOSetting(false);
            authorize(new GooglePlus());
        }
    }

    @Override
    public void init(Context applicationContext) {
        mContext = applicationContext;

        // The properties must provide "mobAppKey" and "AppSecret"; mContext is stored first
        // because later backend URLs read properties through it.
        MobSDK.init(applicationContext, SuperTool.getProperties(mContext, "mobAppKey"), SuperTool.getProperties(mContext, "AppSecret"));
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    private void authorize(Platform plat) {
        plat.setPlatformActionListener(mPlatformActionListener);
        plat.SSOSetting(false);
        // The user info comes back through the listener set above, which starts the backend login.
        plat.showUser(null);
    }
}
