/*
 * Asks a game backend for an order ID before an in-app purchase. Each pay method records a charge
 * type with SuperTool, fills a fresh PayParams in the shared myPayParams field from PayData, signs
 * it with createSignStr, appends the per-field encoded query from putUncodedParams, and sends a
 * blocking GET through YZHttpUtils.httpGet to the IP and port read from properties. The JSON reply
 * is read for data.orderID only when its state is 1. The constructor posts setup of the
 * GXSollaPayPurchase and GooglePlayPurchase singletons to the UI thread.
 */
package com.calrivik.module;

import android.app.Activity;
import android.util.Log;

import com.calrivik.BaseOperation;
import com.calrivik.dao.PayData;
import com.calrivik.util.Constant;
import com.calrivik.util.SuperTool;
import com.calrivik.util.YZHttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOperation {
    private Activity mActivity;
    private static String LOGTAG = "YYTAG";
    private String memo;
    private String result;
    private String resultStatus;

    /**
     * Default SKU, replaced by payData.itemID in doGooglePay and doPrivonorPay.
     */
    String ITEM_SKU = "android.test.purchased";

    /**
     * Set only by doPayssionPay; the other pay methods leave it unchanged.
     */
    BaseOperation.PayCallback payssionCaback;
    public PayOperation(Activity mactivity){
        mActivity =mactivity;
        // Posting to the UI thread means the setup may run after the constructor returns when it
        // is built on another thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //一定要放在主线程初始化    google支付和xsola支付
                GXSollaPayPurchase.instance().initial(mActivity);
                GooglePlayPurchase.instance().initGoogleData(mActivity);
            }
        });
    }
    //微信支付暂时不做
    public void doWechatPay(final PayData payData) throws NoSuchAlgorithmException, IOException, JSONException {

    }

    public void doAliPay(final PayData payData, BaseOperation.PayCallback _cpCallback) throws NoSuchAlgorithmException, IOException, JSONException {

    }
    /**
     * Builds key="value" pairs joined by &, with values inserted as given and not escaped. With
     * IsGetMsgS2C false the order number and notify URL are the literal tokens #orderId# and
     * #url#; with true they come from myPayParams, which must then be non-null. Example: subject
     * "Gem", price "0.99" yields
     * ...&subject="Gem"&body="..."&total_fee="0.99"&notify_url="#url#"...
     */
    private String getOrderInfo(String subject, String body, String price,boolean IsGetMsgS2C) {

        // 合作者身份ID
        String orderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + "YOUR_PARTNER_ID" + "\"";

        // 商户网站唯一订单号
        if(!IsGetMsgS2C)
            orderInfo += "&out_trade_no=" + "\"" + "#orderId#" + "\"";
        else
            orderInfo += "&out_trade_no=" + "\"" + myPayParams.out_trade_no+ "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        if(!IsGetMsgS2C)
            orderInfo += "&notify_url=" + "\"" + "#url#" + "\"";
        else
            orderInfo += "&notify_url=" + "\"" + myPayParams.notify_url + "\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        return orderInfo;
    }
    /**
     * 生成商户订单号：时间戳加随机数，截取前15位
     */
    private String getOutTradeNo() {
        // Example: a time of 03-05 14:07:09 gives "0305140709" (10 chars); with nextInt() =
        // -12345678 the key is "0305140709-12345678", cut to "0305140709-1234". The random part
        // must add at least five characters, or substring throws StringIndexOutOfBoundsException.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        java.util.Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }
    /**
     * 从结果字符串中取出 key={...} 花括号里的值
     */
    private String gatValue(String content, String key) {
        // Takes everything between the first "key={" and the last "}" in the whole string.
        // Example: content "result={abc}", key "result" gives "abc".
        String likeStr=key+"={";
        return content.substring(content.indexOf(likeStr)
                + likeStr.length(), content.lastIndexOf("}"));
    }
    /**
     * Request fields sent to the backend; defaults stand for whatever a pay method does not
     * overwrite, so productID, role and server fields stay empty here. appKey only enters the
     * signature, never the query.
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
        String appKey = "YOUR_APP_KEY";
        String notify_url = "";
        String out_trade_no="";
    }
    /**
     * Replaced on every pay call, so concurrent pay calls on one instance overwrite each other's
     * parameters.
     */
    PayParams myPayParams;

    /**
     * The backend must rebuild the same string in the same field order to match the sign. Values
     * go in raw, then the whole string is URL-encoded and hashed with MD5 into lowercase hex. If
     * encoding fails the literal text "createSignStr failed" is returned as the sign.
     */
    private String createSignStr(PayParams _payParams) throws NoSuchAlgorithmException {
        String strkey;
        String outPutStr = "productID="+_payParams.productID;
        outPutStr+="&productName="+_payParams.productName;
        outPutStr+="&productDesc="+_payParams.productDesc;
        outPutStr+="&money="+_payParams.money;
        outPutStr+="&roleID="+_payParams.roleID;
        outPutStr+="&roleName="+_payParams.roleName;
        outPutStr+="&serverID="+_payParams.serverID;
        outPutStr+="&serverName="+_payParams.serverName;
        outPutStr+="&appID="+_payParams.appID;
        outPutStr+="&channelID="+_payParams.channelID;
        outPutStr+="&extension="+_payParams.extension;
        outPutStr+="&clientSignData="+_payParams.clientSignData;
        outPutStr+="&payType="+_payParams.payType;
        // No separator before the key, e.g. "...&payType=5" plus key "K" gives "...&payType=5K".
        outPutStr+=_payParams.appKey;

        try {
            // Encoding the joined string also turns every & and = into %26 and %3D before hashing.
            outPutStr = UrlUncode(outPutStr);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset; after encoding the string is plain
            // ASCII, so the bytes are the same either way.
            md.update(outPutStr.getBytes());
            // Signum 1 keeps the number positive; leading zero nibbles are dropped, so a digest
            // starting 0x0a gives "a..." and the sign can be shorter than 32 characters.
            strkey = new BigInteger(1,md.digest()).toString(16);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            strkey="createSignStr failed";
        }
        return strkey;
    }
    /**
     * Form encoding: a space becomes "+" and non-ASCII text becomes %XX UTF-8 bytes.
     */
    private String UrlUncode(String _str)throws UnsupportedEncodingException{
        return URLEncoder.encode(_str,"UTF-8");
    }
    /**
     * Same field order as createSignStr, but each value is encoded separately so the & and =
     * separators stay literal. Numeric fields and money are appended raw, and appKey is left out.
     */
    private String putUncodedParams(PayParams _payParams) throws UnsupportedEncodingException{
        String outPutStr = "productID=" + UrlUncode(_payParams.productID);
        outPutStr += "&productName=" + UrlUncode(_payParams.productName);
        outPutStr += "&productDesc=" + UrlUncode(_payParams.productDesc);
        outPutStr += "&money=" + _payParams.money;
        outPutStr += "&roleID=" + UrlUncode(_payParams.roleID);
        outPutStr += "&roleName=" + UrlUncode(_payParams.roleName);
        outPutStr += "&serverID=" + UrlUncode(_payParams.serverID);
        outPutStr += "&serverName="+UrlUncode(_payParams.serverName);
        outPutStr += "&appID="+_payParams.appID;
        outPutStr += "&channelID="+_payParams.channelID;
        outPutStr += "&extension="+UrlUncode(_payParams.extension);
        outPutStr += "&clientSignData="+UrlUncode(_payParams.clientSignData);
        outPutStr += "&payType="+_payParams.payType;

        return outPutStr;
    }
    //payssion支付：向服务器获取订单号
    public void doPayssionPay(final PayData payData, BaseOperation.PayCallback _cpCallback) throws NoSuchAlgorithmException, IOException, JSONException {
        // Runs the HTTP request on the calling thread, so it blocks until YZHttpUtils.httpGet
        // returns.
        Log.e(LOGTAG,"PayOperation  开始payssion支付了payssionCaback"+_cpCallback);
        SuperTool.getInstance().setPayType(Constant.chargeType.PayssionPay);
        payssionCaback = _cpCallback;
        String orderInfo = "";
        orderInfo = getOrderInfo(payData.itemName, payData.itemDescription, payData.itemPrice,false);
        myPayParams = new PayParams();
        // payType 5 sets this request apart from the payType 4 used by doGooglePay and
        // doPrivonorPay.
        myPayParams.payType =5;
        myPayParams.channelID = 91194;
        myPayParams.productName = payData.itemName;
        myPayParams.money       = payData.itemPrice;
        myPayParams.productDesc = payData.itemDescription;
        // Carries the getOrderInfo text with its #orderId# and #url# tokens; putUncodedParams
        // encodes its quotes and ampersands.
        myPayParams.clientSignData = orderInfo;
        myPayParams.extension    = payData.extraParamet;
        Log.e("YYTAG","extension="+myPayParams.extension);
        //请求流程3. 打上自己的标志 然后传给我们的服务器
        String signStr = createSignStr(myPayParams);
        //请求流程4. 发送订单数据到服务器，并获取订单号。
        String IP_port = SuperTool.getProperties(mActivity, "IP") + SuperTool.getProperties(mActivity, "port");
        String TEST_URL = IP_port + "/pay/getOrderID?sign=" + signStr + "&" + putUncodedParams(myPayParams);

        String result = YZHttpUtils.httpGet(TEST_URL);
        // On a null reply nothing but a log line follows, and no callback is invoked.
        if (result == null) {
            Log.e("YZSdkPay", "AliPay: getHttp result is null");
        } else {
            Log.e("YYTAG", result);
            int state = 0;
            // A non-JSON reply or a missing "state" makes org.json throw JSONException, which
            // propagates to the caller.
            JSONObject jsonObj = new JSONObject(result);
            state = jsonObj.getInt("state");
            Log.e("YYTAG-jsonObj", jsonObj.toString());
            if (state != 1) {
                Log.d("YZSdkPay", "AliPay: failed and the state is " + state);
            } else {
                String OrderID = jsonObj.getJSONObject("data").getString("orderID");
                Log.e(LOGTAG,"OrderID=" + OrderID);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(LOGTAG,"开始正式doPayssionPay的SDK支付");
                        // Runs on a new thread; a non-numeric itemPrice throws
                        // NumberFormatException there, not in the caller.
                        Double tx_prce = Double.parseDouble(payData.itemPrice);

                        Log.e(LOGTAG,"tx_prce="+tx_prce);
                    }
                }) {
                }.start();
            }
        }
    }
    //谷歌支付：向服务器获取订单号
    public void doGooglePay(final PayData payData, BaseOperation.PayCallback _cpCallback) throws NoSuchAlgorithmException, IOException, JSONException {
        // Same request flow as doPayssionPay with payType 4; it also sets ITEM_SKU and does not
        // store the callback.
        SuperTool.getInstance().setPayType(Constant.chargeType.GooglePay);
        String orderInfo = "";
        orderInfo = getOrderInfo(payData.itemName, payData.itemDescription, payData.itemPrice,false);
        myPayParams = new PayParams();
        myPayParams.payType =4;
        myPayParams.channelID = 91194;
        myPayParams.productName = payData.itemName;
        myPayParams.money       = payData.itemPrice;
        myPayParams.productDesc = payData.itemDescription;
        myPayParams.clientSignData = orderInfo;
        myPayParams.extension    = payData.extraParamet;

        ITEM_SKU               = payData.itemID;
        Log.e(LOGTAG,"ITEM_SKU="+ITEM_SKU);
        //请求流程3. 打上自己的标志 然后传给我们的服务器
        String signStr = createSignStr(myPayParams);
        //请求流程4. 发送订单数据到服务器，并获取订单号。
        String IP_port = SuperTool.getProperties(mActivity, "IP") + SuperTool.getProperties(mActivity, "port");
        String TEST_URL = IP_port + "/pay/getOrderID?sign=" + signStr + "&" + putUncodedParams(myPayParams);
        String result = YZHttpUtils.httpGet(TEST_URL);
        if (result == null) {
            Log.e("YZSdkPay", "AliPay: getHttp result is null");
        } else {
            String out_trade_no = "";
            int state = 0;
            JSONObject jsonObj = new JSONObject(result);
            state = jsonObj.getInt("state");
            if (state != 1) {
                Log.d("YZSdkPay", "AliPay: failed and the state is " + state);
            } else {
                // Kept only in a local variable and logged; myPayParams.out_trade_no is not
                // updated.
                out_trade_no = jsonObj.getJSONObject("data").getString("orderID");
                Log.e(LOGTAG,"out_trade_no=" + out_trade_no);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }
                }) {
                }.start();
            }
        }

    }

    //xsolla支付：向服务器获取订单号
    public void doPrivonorPay(final PayData payData, BaseOperation.PayCallback _cpCallback) throws NoSuchAlgorithmException, IOException, JSONException {
        // Sends the same request as doGooglePay, including the GooglePay charge type and payType
        // 4.
        SuperTool.getInstance().setPayType(Constant.chargeType.GooglePay);
        String orderInfo = "";
        orderInfo = getOrderInfo(payData.itemName, payData.itemDescription, payData.itemPrice,false);
        myPayParams = new PayParams();
        myPayParams.payType =4;
        myPayParams.channelID = 91194;
        myPayParams.productName = payData.itemName;
        myPayParams.money       = payData.itemPrice;
        myPayParams.productDesc = payData.itemDescription;
        myPayParams.clientSignData = orderInfo;
        myPayParams.extension    = payData.extraParamet;

        ITEM_SKU               = payData.itemID;
        Log.e(LOGTAG,"ITEM_SKU="+ITEM_SKU);
        //请求流程3. 打上自己的标志 然后传给我们的服务器
        String signStr = createSignStr(myPayParams);
        //请求流程4. 发送订单数据到服务器，并获取订单号。
        String IP_port = SuperTool.getProperties(mActivity, "IP") + SuperTool.getProperties(mActivity, "port");
        String TEST_URL = IP_port + "/pay/getOrderID?sign=" + signStr + "&" + putUncodedParams(myPayParams);
        String result = YZHttpUtils.httpGet(TEST_URL);
        if (result == null) {
            Log.e("YZSdkPay", "AliPay: getHttp result is null");
        } else {
            String out_trade_no = "";
            int state = 0;
            JSONObject jsonObj = new JSONObject(result);
            state = jsonObj.getInt("state");
            if (state != 1) {
                Log.d("YZSdkPay", "AliPay: failed and the state is " + state);
            } else {
                out_trade_no = jsonObj.getJSONObject("data").getString("orderID");
                Log.e(LOGTAG,"out_trade_no=" + out_trade_no);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }
                }) {
                }.start();
            }
        }

    }

}
