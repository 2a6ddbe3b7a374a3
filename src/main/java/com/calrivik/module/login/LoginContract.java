/*
 * Declares the login contract: the View shows or hides loading, error and login UI, fills in an
 * account and password and supplies a Context, while the Presenter opens the login UI and handles
 * login and register requests.
 */
package com.calrivik.module.login;

import android.content.Context;

import com.calrivik.BaseView;
import com.calrivik.util.Constant;

public interface LoginContract {
    interface View extends BaseView<Presenter> {

        void showLoadingUI();

        void hideLoadingUI();

        void showErrorUI(String hint);

        void hideErrorUI();

        void showLoginUI();

        void hideLoginUI();

        void showAcountAndPassword(String acount,String password);

        Context getContext();
    }

    interface Presenter {
        void openLogin();

        void login(Constant.LoginType loginType, String userAcount, String userPassword);

        void register(String username, String password);

    }
}
