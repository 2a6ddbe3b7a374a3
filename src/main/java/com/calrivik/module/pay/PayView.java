/*
 * Shows the payment choice as a full-screen PopupWindow and forwards the user's choice to the
 * Presenter. The constructor inflates yz_pay_ui into uiView, which later serves as the popup's
 * anchor. showPayUI stores the PayData and rebuilds the popup content from share_popup_menu with
 * the item price and two buttons, reusing one PopupWindow across shows. The privonorPay button
 * runs doPrivonorPay on a new thread, and the hide methods post their work to the Activity's UI
 * thread, so the Context given must be an Activity.
 */
package com.calrivik.module.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrivik.dao.PayData;

import wx.ylxb.com.yzsdk.R;

public class PayView implements PayContract.View, View.OnClickListener {

    private View uiView;
    private AlertDialog payDialogView;
    private Context mContext;
    private PayData mPayData;
    private PopupWindow mpopupWindow;
    private Button bt_share;
    private PayContract.Presenter payPresenter;
    /**
     * Rebound to the freshly inflated price TextView on every showPopMenu.
     */
    private TextView tx_ProuducePrice;

    @Override
    public void setPresenter(PayContract.Presenter presenter) {
        payPresenter = presenter;
    }

    public PayView(Context context) {
        mContext = context;
        createUI();
    }

    static Handler payViewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String val = msg.getData().getString("value");
            Log.i("mylog", "请求结果为-->" + val);

        }

    };

    private void showPopMenu() {
        final View view = View.inflate(mContext.getApplicationContext(), R.layout.share_popup_menu, null);
        Button bt_PrivonorPay = view.findViewById(R.id.privonorPay_btn);
        Button bt_cancel = view.findViewById(R.id.return_btn);
        tx_ProuducePrice = view.findViewById(R.id.tx_ProuducePrice);
        // Treats itemPrice as hundredths and divides by 100.00, so 1999 shows as "19.99" and 100
        // as "1.0", since String.valueOf(double) keeps at least one decimal.
        tx_ProuducePrice.setText(String.valueOf(Integer.valueOf(mPayData.itemPrice) / 100.00));

        bt_PrivonorPay.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        // An empty listener makes the root clickable, so taps outside the buttons are consumed and
        // do nothing.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // 加载动画

        view.startAnimation(AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.fade_in));
        LinearLayout ll_popup = view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.push_bottom_in));


        // The window is created only on the first show and reused afterwards; each show replaces
        // its content with the newly inflated view.
        if (mpopupWindow == null) {
            mpopupWindow = new PopupWindow(mContext);

            mpopupWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
            mpopupWindow.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
            // 设置弹出窗体可点击
            mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Focusable lets the popup take key input, and with outside touch off and FILL_PARENT
            // size it covers the screen.
            mpopupWindow.setFocusable(true);
            mpopupWindow.setOutsideTouchable(false);
        }

        // 设置弹出窗体的布局
        mpopupWindow.setContentView(view);
        // Shown through uiView's window at the bottom with no offset; update() applies the
        // settings to the showing window.
        mpopupWindow.showAtLocation(uiView, Gravity.BOTTOM, 0, 0);
        mpopupWindow.update();
    }

    private void createUI() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        uiView = layoutInflater.inflate(R.layout.yz_pay_ui, null);
        payDialogView = new AlertDialog.Builder(mContext).setView(uiView).setCancelable(false).create();
        payDialogView.setCanceledOnTouchOutside(false);
        payDialogView.dismiss();
    }

    private void initView(View payView) {

    }

    /**
     * Routes by view id: the privonorPay button shows loading, then calls doPrivonorPay on a new
     * thread, keeping that work off the UI thread; the return button only hides the popup, so no
     * result reaches the listener on cancel.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.privonorPay_btn) {
            showLoadingUI();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.e("YYTAG", "点击了Xsolla_btn按钮");
                    payPresenter.doPrivonorPay(mPayData);
                }
            }).start();
        } else if (id == R.id.return_btn) {
            Log.e("YYTAG", "取消按钮");
            hidePayUI();
        }
    }

    @Override
    public void showPayUI(PayData mPayData) {

        // mPayData must be set before showPopMenu reads its price, and onClick later hands this
        // same object to the Presenter.
        this.mPayData = mPayData;
        showPopMenu();
    }

    /**
     * Posted to the UI thread because PayPresenter may call this from the payment thread;
     * mpopupWindow is non-null only after showPayUI, so calling this first throws
     * NullPointerException inside the posted runnable.
     */
    @Override
    public void hidePayUI() {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mpopupWindow.dismiss();
            }
        });
    }

    @Override
    public void showLoadingUI() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void hideLoadingUI() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void showErrorUI(String hint) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void hideErrorUI() {

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(
                new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {

                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {

                    }
                }
        );
    }

    /**
     * Returns the construction Context, which PayPresenter casts to Activity.
     */
    @Override
    public Context getContext() {
        return mContext;
    }
}
