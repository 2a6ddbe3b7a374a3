/*
 * Singleton facade that the host app drives. init builds the login and pay presenters and starts
 * both BaseOperation backends, and login opens the login view. pay chooses a purchase module by
 * item ID on a background thread. The chosen payment type is stored in SuperTool so that
 * onActivityResult can send results back to the same module. Lifecycle calls are passed on to both
 * backends. Set the listener before init, because init hands its current value to the presenters
 * and a later setYZListener does not reach them.
 */
package com.calrivik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calrivik.dao.PayData;
import com.calrivik.listener.YZListener;
import com.calrivik.module.GXSollaPayPurchase;
import com.calrivik.module.GooglePlayPurchase;
import com.calrivik.module.OfficialOperation;
import com.calrivik.module.ShareSDKOPeration;
import com.calrivik.module.login.LoginPresenter;
import com.calrivik.module.login.LoginView;
import com.calrivik.module.pay.PayPresenter;
import com.calrivik.module.pay.PayView;
import com.calrivik.util.Constant;
import com.calrivik.util.SuperTool;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public class YZSDK {

    private LoginPresenter mLoginPresenter;
    private PayPresenter mPayPresenter;

    /**************************************************************
     *
     * 官方操作类
     *
     */
    private BaseOperation officialOperation;

    /**************************************************************
     *
     * shareSDK 操作类
     *
     */
    private BaseOperation shareSDKOperation;

    //自己的回调
    private YZListener mYZListener;

    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static YZSDK instance;

    private Context mContext;

    //微信支付回调是否执行
    private boolean isWXPayHandling = false;
    private boolean isBypassStop = false;

    private YZSDK(){

    }

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException here. This
     * must run before login, WXPayCallback, onCreate and onDestory, which use the fields set here.
     */
    public void init(Context context){
        mContext = context;
        SuperTool.getInstance().setCurActivity((Activity)mContext);
        mLoginPresenter = new LoginPresenter(new LoginView(mContext));
        mLoginPresenter.setYZListener(mYZListener);
        mPayPresenter = new PayPresenter(new PayView(mContext));
        mPayPresenter.setYZListener(mYZListener);
        officialOperation = OfficialOperation.getInstance();
        shareSDKOperation = ShareSDKOPeration.getInstance();
        officialOperation.init(mContext);
        shareSDKOperation.init(mContext);
    }

    public static YZSDK getInstance(){

        if(instance == null){
            instance = new YZSDK();
        }

        return instance;
    }

    public void setYZListener(YZListener yzListener){
        mYZListener = yzListener;
    }

    public void login(){
        mLoginPresenter.openLogin();
    }

    /**
     * Starts a new thread and prepares a Looper on it before the purchase call. Looper.loop does
     * not return until that looper is quit, so the thread stays alive after the purchase starts.
     */
    public void pay(final PayData payData){
        new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                // Item IDs below 100 go to Google Play and all others to PrivonorPay; for example,
                // "42" takes the Google Play path and "250" the other one. A non-numeric itemID
                // throws NumberFormatException on this thread before Looper.loop is reached.
                if (Integer.valueOf(payData.itemID) < 100){
                    GooglePlay(payData);
                } else {
                    PrivonorPay(payData);
                }
                Looper.loop();
            }
        }.start();
    }

    public void WXPayCallback(int code){
        mPayPresenter.WXPayCallback(code);
    }

    public void setIsWXPayHandling(boolean b){
        this.isWXPayHandling = b;
    }

    public boolean getIsWXPayHandling(){
        return this.isWXPayHandling;
    }

    public void setIsBypassStop(boolean b){
        this.isBypassStop = b;
    }

    public boolean getIsBypassStop(){
        return this.isBypassStop;
    }

    public void onCreate(){
        officialOperation.onCreate();
        shareSDKOperation.onCreate();
    }

    public void onDestory(){
        officialOperation.onDestroy();
        shareSDKOperation.onDestroy();
    }

    /**
     * Sends the result to the module whose type the last pay call stored in SuperTool; with any
     * other stored type the result is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (SuperTool.getInstance().getPayType() == Constant.chargeType.GooglePay){
            GooglePlayPurchase.instance().onActivityResult(requestCode, resultCode, data);
        } else {
            if (SuperTool.getInstance().getPayType() == Constant.chargeType.PrivoNorPay){
                GXSollaPayPurchase.instance().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    //Xsolla支付
    public void PrivonorPay(PayData payData){
        // The type is recorded before buying so that a later onActivityResult reaches
        // GXSollaPayPurchase.
        SuperTool.getInstance().setPayType(Constant.chargeType.PrivoNorPay);
        GXSollaPayPurchase.instance().buy(payData);
    }

    //GooglePlay支付
    private void GooglePlay(PayData payData){
        // Success, in-progress and failure all arrive at the same onPay method, so the listener
        // has to tell them apart from the string alone, and mYZListener must be non-null.
        // Exceptions from doGooglePay are only printed, and the listener is not called for them.
        SuperTool.getInstance().setPayType(Constant.chargeType.GooglePay);
        try {
            GooglePlayPurchase.instance().doGooglePay(payData,new BaseOperation.PayCallback() {
                @Override
                public void paySuccess(String msg) {
                    mYZListener.onPay(msg);
                }

                @Override
                public void payHandling(String msg) {
                    mYZListener.onPay(msg);
                }

                @Override
                public void payFailed(String msg) {
                    mYZListener.onPay(msg);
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
