/*
 * Runs Google Play in-app purchases for one Activity through an IabHelper and reports each
 * consumed purchase to the game server. initGoogleData must run first: it builds the helper and,
 * once setup succeeds, sets iap_is_ok and queries the inventory, consuming an owned item for the
 * current SKU. doGooglePay signs the order fields with MD5, gets an order ID from the server over
 * HTTP, then calls buy on a new thread to launch the purchase flow. The Activity must forward
 * onActivityResult so the helper can deliver the result. A successful purchase is consumed, and
 * that consumption starts networkTask, which sends package, SKU, token and order ID to the
 * payCallback endpoint.
 */
package com.calrivik.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.calrivik.BaseOperation;
import com.calrivik.dao.PayData;
import com.calrivik.listener.YZPayResultListener;
import com.calrivik.util.Constant;
import com.calrivik.util.Encrypt.FileUtils;
import com.calrivik.util.SuperTool;
import com.calrivik.util.YZHttpUtils;
import com.calrivik.util.YZUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wx.ylxb.com.yzsdk.R;

public class GooglePlayPurchase {
    /**
     * Created on the first instance() call and reused after that, so every field below is shared
     * by all purchases made through it.
     */
    private static GooglePlayPurchase m_instance = null;
    public Activity m_Activity;
    private static String LOGTAG = "YYTAG";

    // Debug tag, for logging
    static final String TAG = "YYTAG";

    boolean mIsPremium = false;

    boolean mSubscribedToInfiniteGas = false;

    //测试购买成功后返回的商品SKU
    String ITEM_SKU = "android.test.purchased";
    /**
     * SKU of the purchase in progress. initGoogleData resets it to empty and buy sets it. The
     * inventory and purchase listeners use it to decide which item to consume.
     */
    private String SKU_Current;

    // (arbitrary) request code for the purchase flow
    public static final int RC_REQUEST = 10001;

    // The helper object
    IabHelper mHelper;

    /**
     * Becomes true only in the setup callback after a successful setup. buy refuses to launch a
     * purchase flow while it is false.
     */
    private boolean iap_is_ok;
    PayParams myPayParams;
    YZPayResultListener resultListen;

    /**
     * buy overwrites this with the caller's extra parameter, and verifyDeveloperPayload overwrites
     * it again with the payload the purchase returns.
     */
    private String payload = "com.edo.and.wukong";
    /**
     * The purchase listener fills packageName, productId and token, and buy fills googleOrederId;
     * networkTask reads all four when it reports to the server.
     */
    String packageName = "";
    String productId = "";
    String token = "";
    String googleOrederId = "";

    /**
     * Bound to the looper of the thread that builds this object. It receives networkTask's server
     * reply under the key "value" and only logs it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 获取到数据
            String val = msg.getData().getString("value");
            Log.i("mylog","请求结果为-->" + val);
        }
    };
    //定义一个线程
    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            // 在这里进行 http request. 网络请求相关操作
            Message msg = new Message();
            Bundle data = new Bundle();
            // The IP and port properties are joined with nothing between them, so any ':'
            // separator must come from the stored property values themselves.
            String IP_port = SuperTool.getProperties(m_Activity , "IP") + SuperTool.getProperties(m_Activity , "port");
            String urlStr =  IP_port + "/pay/googleA2/payCallback?packageName="+packageName+"&productId="+productId+"&token="+token + "&orderID="+googleOrederId;
            // This is a blocking network call, which is why the consume listener runs this
            // Runnable on its own thread instead of the caller's.
            String dataResult = YZUtil.getData(urlStr);
            data.putString("value", dataResult);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };
    /**
     * Runs after setup finishes. If the current SKU is still owned, it consumes that purchase
     * through mConsumeFinishedListener, which also reports it to the server; otherwise it
     * refreshes the UI hooks.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(TAG, "查询操作完成");

            if (result.isFailure()) {
                complain(m_Activity.getResources().getString(R.string.query_inventory) + result);
                return;
            }
            Log.d(TAG, "查询成功！");
            SkuDetails skuDetails = inventory.getSkuDetails(SKU_Current);
            if (skuDetails != null) {
                System.out.println("skuDetails my:" + skuDetails);
            }

            Purchase gasPurchase = inventory.getPurchase(SKU_Current);
            // Returning after starting consumption skips the updateUi call below; the consume
            // listener calls updateUi itself when consumption ends.
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                Log.d(TAG, SKU_Current);
                System.out.println("属于SKU_Curent");
                mHelper.consumeAsync(inventory.getPurchase
                        (SKU_Current), mConsumeFinishedListener);
                return;
            }

            Log.d(TAG, "查询完成; 接下来可以操作UI线程了..");
            updateUi();
            setWaitScreen(false);
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };
    /**
     * On a successful consume, it starts networkTask on a new thread to report the purchase.
     * networkTask relies on the fields set by the purchase listener and buy.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                // successfully consumed, so report the purchase to our server
                new Thread(networkTask).start();
                Log.d(TAG, "Consumption successful.");

            } else {
                complain("Error while consuming: " + result);
                setWaitScreen(false);
            }
            updateUi();

            Log.d(TAG, "End consumption flow.");
        }
    };
    /**
     * Only logs the outcome of a consumption. Unlike mConsumeFinishedListener, it never reports
     * anything to the server.
     */
    IabHelper.OnConsumeFinishedListener mInitConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "init Consumption successful.");

            } else {
                Log.d(TAG, "init Error while consuming: " + result);
            }

            Log.d(TAG, "End init consumption flow.");
        }
    };
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // IabHelper calls this after onActivityResult hands it the purchase result. A failure or a
        // failed payload check reports payError and stops. Otherwise paySuccess is reported before
        // consumption. Package, SKU and token are then stored for networkTask, and only a purchase
        // whose SKU equals SKU_Current is consumed.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "购买操作完成: " + result + ", 购买的产品: " + purchase);
            result.getResponse();

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                setWaitScreen(false);
                resultListen.payError("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                complain(m_Activity.getResources().getString(R.string.purchase_failure_verify));
                setWaitScreen(false);
                resultListen.payError(m_Activity.getResources().getString(R.string.purchase_failure_verify));
                return;
            }

            Log.d(TAG, "购买成功.");
            resultListen.paySuccess("Successful purchase");
            packageName = purchase.getPackageName();
            productId = purchase.getSku();
            token = purchase.getToken();
            if (purchase.getSku().equals(SKU_Current)) {
                Log.d(TAG, "购买的产品是消耗品， 执行消耗操作。");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }

        }
    };
    /**
     * Builds an order string of key="value" pairs joined by '&'. When IsGetMsgS2C is false,
     * out_trade_no and notify_url get the literal markers #orderId# and #url#. When it is true,
     * they are read from myPayParams, which must already be set. doGooglePay passes false and
     * stores the result as clientSignData.
     */
    private String getOrderInfo(String subject, String body, String price , boolean IsGetMsgS2C) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

        // 商户网站唯一订单号
        if(IsGetMsgS2C == false)
        {
            orderInfo += "&out_trade_no=" + "\"" + "#orderId#" + "\"";
        }
        else
        {
            orderInfo += "&out_trade_no=" + "\"" + myPayParams.out_trade_no + "\"";
        }

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        if(IsGetMsgS2C == false)
        {
            orderInfo += "&notify_url=" + "\"" + "#url#" + "\"";
        }
        else
        {
            orderInfo += "&notify_url=" + "\"" + myPayParams.notify_url + "\"";
        }

        // 接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间，30分钟
        orderInfo += "&it_b_pay=\"30m\"";

        return orderInfo;
    }
    /**
     * Joins the fields in a fixed order and appends appKey straight after the payType value with
     * no separator. It then URL-encodes the whole string as UTF-8, MD5-hashes it and renders the
     * digest as lowercase hex. Reordering the fields changes the hash. If encoding throws, the
     * text "createSignStr failed" is returned instead of a hash.
     */
    private String createSignStr(PayParams _payParams) throws NoSuchAlgorithmException {
        String outPutStr = "productID="+ _payParams.productID;
        outPutStr += "&productName="+_payParams.productName;
        outPutStr += "&productDesc="+_payParams.productDesc;
        outPutStr += "&money="+_payParams.money;
        outPutStr += "&roleID="+_payParams.roleID;
        outPutStr += "&roleName="+_payParams.roleName;
        outPutStr += "&serverID="+_payParams.serverID;
        outPutStr += "&serverName="+_payParams.serverName;
        outPutStr += "&appID="+_payParams.appID;
        outPutStr += "&channelID="+_payParams.channelID;
        outPutStr += "&extension="+_payParams.extension;
        outPutStr += "&clientSignData="+_payParams.clientSignData;
        outPutStr += "&payType="+_payParams.payType;
        outPutStr += _payParams.appKey;
        String s1 = "";
        try {
            // The whole string is encoded, separators included, so "money=6&" becomes
            // "money%3D6%26" before hashing.
            outPutStr = UrlUncode(outPutStr);
            // 创建MD5加密对象
            MessageDigest md =MessageDigest.getInstance("MD5");
            // 进行加密操作，穿入要被加密的字节数组
            md.update(outPutStr.getBytes());
            // 获取加密后的字节数组
            byte[] md5Encoder=md.digest();
            // 把加密后的字节数组转成十六进制字符串
            s1 = new BigInteger(1,md5Encoder).toString(16);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            s1 = "createSignStr failed";
        }
        return s1;
    }
    /**
     * Form-encodes the text as UTF-8; for example a space becomes "+" and "&" becomes "%26".
     */
    private String UrlUncode(String _str) throws UnsupportedEncodingException
    {
        return URLEncoder.encode(_str,"UTF-8");
    }
    /**
     * Builds the query part of the getOrderID URL with the same fields, in the same order, as
     * createSignStr but without appKey. String fields are encoded one by one, while money, appID,
     * channelID and payType are appended as they are. The server therefore sees raw '=' and '&'
     * separators here, unlike in the hashed text.
     */
    private String putUncodedParams(PayParams _payParams) throws UnsupportedEncodingException
    {
        String outPutStr = "productID=" + UrlUncode(_payParams.productID);
        outPutStr += "&productName="+UrlUncode(_payParams.productName);
        outPutStr += "&productDesc="+UrlUncode(_payParams.productDesc);
        outPutStr += "&money="+_payParams.money;
        outPutStr += "&roleID="+UrlUncode(_payParams.roleID);
        outPutStr += "&roleName="+UrlUncode(_payParams.roleName);
        outPutStr += "&serverID="+UrlUncode(_payParams.serverID);
        outPutStr += "&serverName="+UrlUncode(_payParams.serverName);
        outPutStr += "&appID="+_payParams.appID;
        outPutStr += "&channelID="+_payParams.channelID;
        outPutStr += "&extension="+UrlUncode(_payParams.extension);
        outPutStr += "&clientSignData="+UrlUncode(_payParams.clientSignData);
        outPutStr += "&payType="+_payParams.payType;
        return outPutStr;
    }
    /**
     * Lazily creates the shared object on the first call and returns that same object on every
     * later call.
     */
    static public GooglePlayPurchase instance() {
        if (m_instance == null) {
            m_instance = new GooglePlayPurchase();
        }
        return m_instance;
    }

    /**
     * 需要在Activity对应的onActivityResult中调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult mHelper=" + mHelper);
        // mHelper must exist here, so initGoogleData must have run and onDestroy must not have.
        // The helper returns false for results that are not its own, such as other request codes.
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult结果已被IABUtil处理.");
        }
    }

    // Enables or disables the "please wait" screen.
    void setWaitScreen(boolean set) {

    }

    /**
     * Can be called off the UI thread, because alert posts its dialog to the UI thread through
     * m_Activity.
     */
    void complain(final String message) {
        Log.e(TAG, "**** SlotsGenesis Error: " + message);
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert("Error: " + message);
            }
        });
    }

    /**
     * Needs m_Activity set by initGoogleData; the dialog is built and shown on that Activity's UI
     * thread.
     */
    void alert(final String message) {
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(m_Activity);
                bld.setMessage(message);
                bld.setNeutralButton("OK", null);

                Log.d(TAG, "Showing alert dialog: " + message);
                bld.create().show();
            }
        });

    }

    /**
     * Stores the Activity, resets iap_is_ok and SKU_Current, and starts the asynchronous helper
     * setup. canMakePayMent returns false until the setup callback reports success.
     */
    public void initGoogleData(Activity activity) {
        m_Activity = activity;
        iap_is_ok = false;
        SKU_Current = "";

        // The public key used by the helper is read from the app's properties through SuperTool.
        String base64EncodedPublicKey = SuperTool.getProperties(activity, "base64EncodedPublicKey");
        Log.d(TAG, "创建IAB helper...");
        mHelper = new IabHelper(m_Activity, base64EncodedPublicKey);

        mHelper.enableDebugLogging(true);

        // 开始初始化过程..
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "初化完成.");

                if (!result.isSuccess()) {
                    // 无法建立连接
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                iap_is_ok = true;

                Log.d(TAG, "初始化in-app biling成功. 查询我们已购买的物品..");
                // iap_is_ok is always true at this point, so the query is passed true as its first
                // argument.
                mHelper.queryInventoryAsync(iap_is_ok, mGotInventoryListener);


            }
        });
    }

    // Stores and logs the developer payload; every purchase is accepted.
    boolean verifyDeveloperPayload(Purchase p) {

        // Overwrites the shared payload field with whatever the purchase carries.
        payload = p.getDeveloperPayload();
        Log.d("YYTAG", payload);
        System.out.println("p.getDeveloperPayload(): " + p.getDeveloperPayload());

        return true;
    }

    public void updateUi() {

    }

    /**
     * Disposes the helper and clears it. The consume listeners check for a null mHelper and return
     * early when they find one.
     */
    public void onDestroy() {

        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * Reports only whether helper setup has succeeded, not whether a given item can be bought.
     */
    public boolean canMakePayMent() {
        return iap_is_ok;
    }

    /**
     * Runs on the calling thread up to and including the blocking httpGet, then hands the purchase
     * to a worker thread. If the response is null or its state is not 1, it only logs, and
     * payCallback is never called. A missing "state" or "data" makes JSONException propagate to
     * the caller.
     */
    public void doGooglePay(final PayData payData , final BaseOperation.PayCallback payCallback) throws NoSuchAlgorithmException, IOException, JSONException {
        SuperTool.getInstance().setPayType(Constant.chargeType.GooglePay);
        // IsGetMsgS2C is false, so the order string carries the #orderId# and #url# markers rather
        // than values from myPayParams.
        String orderInfo = getOrderInfo(payData.itemName, payData.itemDescription, payData.itemPrice , false);
        myPayParams = new PayParams();
        myPayParams.payType = 4;
        myPayParams.channelID = 91197;
        myPayParams.productName = payData.itemName;
        myPayParams.money = payData.itemPrice;
        myPayParams.productDesc = payData.itemDescription;
        myPayParams.clientSignData = orderInfo;
        myPayParams.extension = payData.extraParamet;
        //根据计费点编号得到商品的SKU
        ITEM_SKU = getItemID(payData.itemID);
        Log.e(LOGTAG , "ITEM_SKU="+ITEM_SKU);
        String signStr = createSignStr(myPayParams);
        String IP_port = SuperTool.getProperties(m_Activity, "IP") + SuperTool.getProperties(m_Activity, "port");
        String urlStr = IP_port + "/pay/getOrderID?sign="+signStr+"&"+putUncodedParams(myPayParams);
        Log.e(LOGTAG, "urlStr=" + urlStr);
        String response = YZHttpUtils.httpGet(urlStr);
        if (response == null) {
            Log.e("YZSdkPay", "AliPay: getHttp result is null");
        } else {
            JSONObject jsonObj = new JSONObject(response);
            int state = jsonObj.getInt("state");
            if (state != 1) {
                Log.d("YZSdkPay", "AliPay: failed and the state is " + state);
            } else {
                // The server's data.orderID is passed to buy, which stores it as googleOrederId
                // for the later payCallback report.
                final String out_trade_no = jsonObj.getJSONObject("data").getString("orderID");
                Log.e(LOGTAG,"out_trade_no="+out_trade_no);
                // buy runs on this worker thread. When setup has failed, buy posts its error to
                // the main looper instead.
                new Thread(){
                    public void run() {
                        // Wraps each outcome as JSON with "payResult" set to "Success" or "failed"
                        // and "data" holding the listener's message. Cancellation reaches no
                        // callback.
                        buy(ITEM_SKU , payData.extraParamet , out_trade_no ,new YZPayResultListener() {
                            @Override
                            public void paySuccess(String message) {
                                JSONObject jsonObject = new JSONObject();
                                try{
                                    jsonObject.put("payResult","Success");
                                    jsonObject.put("data",message);
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                payCallback.paySuccess(jsonObject.toString());
                            }

                            @Override
                            public void payError(String message) {
                                JSONObject jsonObject = new JSONObject();
                                try{
                                    jsonObject.put("payResult","failed");
                                    jsonObject.put("data",message);
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                payCallback.payFailed(jsonObject.toString());
                            }

                            @Override
                            public void payCancel(String message) {

                            }
                        });
                    };
                }.start();

            }
        }
    }
    /**
     * Stores the listener, payload and order ID in shared fields, because the purchase and consume
     * listeners read them later. Those listeners run only after onActivityResult reaches the
     * helper.
     */
    public void buy(String pid , String _extral , String _out_trade_no , final YZPayResultListener _listener) {
        resultListen = _listener;
        payload = _extral;
        googleOrederId = _out_trade_no;
        Log.d(TAG, "googlePlay productID is: " + pid);
        if (iap_is_ok) {
            SKU_Current = pid;
            // The caller's extra parameter goes to Play as the developer payload, and RC_REQUEST
            // is the request code the helper later matches in onActivityResult.
            mHelper.launchPurchaseFlow(m_Activity, SKU_Current, RC_REQUEST, mPurchaseFinishedListener, payload);
        } else {
            // Posted to the main looper so the alert and the payError callback run on the UI
            // thread rather than the worker thread that called buy.
            new Handler(m_Activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    complain("Google Play init failed,You can't pay now,Make sure your area support Google Play or restart game again!");
                    _listener.payError("Google Play init failed!");
                }
            });
        }
    }
    /**
     * Reads the asset map on every call and looks up the item number as a string key. The value is
     * split on '#' and its first part is the SKU, so an entry "gold_100#6" yields "gold_100".
     */
    private String getItemID(String _itemID)
    {
        Map<String, String> yidong = FileUtils.getAssetFile(m_Activity , "franch.txt");
        String newK = ""+_itemID;
        String contents = yidong.get(newK);
        if(contents == null)
        {
            Log.e(LOGTAG, "购买失败,计费点不存在！");
        }
        String[] itemInfo = contents.split("#");
        String itemID = itemInfo[0];
        return itemID;
    }
    /**
     * Holds the order fields sent to the server. Defaults such as channelID 1703 and payType 0
     * apply unless doGooglePay overrides them.
     */
    private class PayParams {
        String productID = "";
        String productName = "YZSdk专用装备";
        String productDesc = "YZSdk专用装备描述";
        String money = "0";
        String roleID = "";
        String roleName = "";
        String serverID = "";
        String serverName = "";
        int appID = 5;
        int channelID = 1703;
        String extension = "";
        String clientSignData = "";
        int payType = 0;
        /**
         * Used only as the suffix of the hashed text in createSignStr; putUncodedParams never puts
         * it in the URL.
         */
        String appKey = "YOUR_APP_KEY";
        String notify_url = "";
        String out_trade_no = "";

    }
}
