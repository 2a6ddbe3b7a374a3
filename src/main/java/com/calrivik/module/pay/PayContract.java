/*
 * Declares the pay contract: the View shows or hides loading, error and pay UI for a PayData and
 * supplies a Context, and the Presenter opens the pay UI and starts a payment through one of five
 * channel methods.
 */
package com.calrivik.module.pay;

import android.content.Context;

import com.calrivik.BaseView;
import com.calrivik.dao.PayData;

public interface PayContract {
    interface View extends BaseView<Presenter> {

        void showLoadingUI();

        void hideLoadingUI();

        void showErrorUI(String hint);

        void hideErrorUI();

        void showPayUI(PayData mPayData);

        void hidePayUI();

        Context getContext();
    }

    interface Presenter {

        void openPayUI(PayData mPayData);

        void doWechatPay(PayData mPayData);

        void doAliPay(PayData mPayData);

        void doPassionPay(PayData mPayData);

        void doGooglePay(PayData mPayData);

        void doPrivonorPay(PayData mPayData);

    }
}
