/*
 * Bridges the pay View to a PayOperation built from the view's Context, which therefore has to be
 * an Activity. The four callback-driven channels handle success, pending and failure alike, hiding
 * the loading and pay UI and passing the raw result string to the YZListener, so the listener must
 * read the outcome from that string. doWechatPay passes no callback; WXPayCallback instead maps a
 * result code to a tip shown on the view without calling the listener. Checked exceptions thrown
 * while starting a payment are only printed, so no UI change or listener call follows.
 */
package com.calrivik.module.pay;

import android.app.Activity;

import com.calrivik.BaseOperation;
import com.calrivik.dao.PayData;
import com.calrivik.listener.YZListener;
import com.calrivik.module.PayOperation;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public class PayPresenter implements PayContract.Presenter {
    private PayContract.View payView;
    /**
     * Null until setYZListener runs, and every PayCallback below dereferences it.
     */
    private YZListener mYzListener;
    private PayOperation mPayOperation;

    public PayPresenter(PayContract.View payView) {

        this.payView = payView;

        payView.setPresenter(this);

        // The cast throws ClassCastException if the view's Context is not an Activity.
        mPayOperation = new PayOperation((Activity) payView.getContext());
    }

    public void setYZListener(YZListener listener) {
        mYzListener = listener;
    }

    @Override
    public void openPayUI(PayData mPayData) {
        payView.showPayUI(mPayData);
    }

    @Override
    public void doWechatPay(PayData mPayData) {

        // No PayCallback is involved here, so nothing in this method hides the UI or notifies the
        // listener.
        try {
            mPayOperation.doWechatPay(mPayData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the code to a tip: 0 success, -1 error, -2 cancelled, and any other value such as 5
     * gives the unknown-error tip; every case, success included, closes loading and pay UI and
     * shows the tip through showErrorUI.
     */
    public void WXPayCallback(int payResultCode) {

        String Tips = "";

        if (payResultCode == 0) {
            Tips = "微信支付成功";
        } else if (payResultCode == -1) {
            Tips = "微信支付错误：errorCode == -1";
        } else if (payResultCode == -2) {
            Tips = "微信支付已被取消 errorCode == -2";
        } else {
            Tips = "微信支付出现未知错误";
        }

        payView.hideLoadingUI();
        payView.hidePayUI();
        payView.showErrorUI(Tips);
    }


    @Override
    public void doAliPay(PayData mPayData) {

        try {
            // Success, handling and failure share one body, so a pending payment also closes the
            // pay UI and the listener sees only the result string.
            mPayOperation.doAliPay(mPayData, new BaseOperation.PayCallback() {
                @Override
                public void paySuccess(String result) {
                    payView.hideLoadingUI();
                    payView.hidePayUI();
                    mYzListener.onPay(result);
                }

                @Override
                public void payHandling(String result) {
                    payView.hideLoadingUI();
                    payView.hidePayUI();
                    mYzListener.onPay(result);
                }

                @Override
                public void payFailed(String result) {
                    payView.hideLoadingUI();
                    payView.hidePayUI();
                    mYzListener.onPay(result);
                }
            });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doPassionPay(PayData mPayData) {
        try {
            // Delegates to doPayssionPay with the same three identical handlers as doAliPay.
            mPayOperation.doPayssionPay(mPayData, new BaseOperation.PayCallback() {
                @Override
                public void paySuccess(String result) {
                    payView.hideLoadingUI();
                    payView.hidePayUI();
                    mYzListener.onPay(result);
                }

                @Override
                public void payHandling(String result) {
                    payView.hideLoadingUI();
                    payView.hidePayUI();
                    mYzListener.onPay(result);
                }

                @Override
                public void payFailed(String result) {
                    payView.hideLoadingUI();
                    payView.hidePayUI();
                    mYzListener.onPay(result);
                }
            });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doGooglePay(PayData mPayData) {
        try {
            // Same pattern as doAliPay: every outcome closes the UI and forwards the result
            // string.
            mPayOperation.doGooglePay(mPayData, new BaseOperation.PayCallback() {
                @Override
                public void paySuccess(String result) {
                    payView.hideLoadingUI();
                    payView.hidePayUI();
                    mYzListener.onPay(result);
                }

                @Override
                public void payHandling(String result) {
                    payView.hideLoadingUI();
                    payView.hidePayUI();
                    mYzListener.onPay(result);
                }

                @Override
                public void payFailed(String result) {
                    payView.hideLoadingUI();
                    payView.hidePayUI();
                    mYzListener.onPay(result);
                }
            });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doPrivonorPay(PayData mPayData) {
        try {
            // PayView calls this from a background thread, so these handlers may run off the UI
            // thread; the view's hide methods post to the UI thread themselves.
            mPayOperation.doPrivonorPay(mPayData, new BaseOperation.PayCallback() {
                @Override
                public void paySuccess(String result) {
                    payView.hideLoadingUI();
                    payView.hidePayUI();
                    mYzListener.onPay(result);
                }

                @Override
                public void payHandling(String result) {
                    payView.hideLoadingUI();
                    payView.hidePayUI();
                    mYzListener.onPay(result);
                }

                @Override
                public void payFailed(String result) {
                    payView.hideLoadingUI();
                    payView.hidePayUI();
                    mYzListener.onPay(result);
                }
            });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
