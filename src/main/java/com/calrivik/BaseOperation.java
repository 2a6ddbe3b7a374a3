/*
 * Defines the contract a login backend implements: set up with a Context, log in or register with
 * results reported through callbacks, and receive onCreate/onDestroy hooks. It also declares
 * PayCallback, which the payment code uses to report success, in-progress or failure as strings.
 */
package com.calrivik;

import android.content.Context;

import com.calrivik.util.Constant;

public interface BaseOperation {

    //初始化
    void init(Context context);

    //登陆
    void login(Constant.LoginType loginType,String userName,String userPwd, LoginCallback loginCallback);

    //注册
    void register(String userName,String userPwd, RegisterCallback registerCallback);

    //生命周期
    void onCreate();

    //生命周期
    void onDestroy();

    //登陆回调
    interface LoginCallback{

        void loginError(String errorMsg);

        void loginSuccess(String loginResult);

        void loginCancel(String cancelMsg);

    }

    //注册回调
    interface RegisterCallback{

        void registerError(String errorMsg);

        void registerSuccess(String registerResult);

    }

    //支付回调
    interface PayCallback{

        void paySuccess(String msg);

        void payHandling(String msg);

        void payFailed(String msg);
    }

}
