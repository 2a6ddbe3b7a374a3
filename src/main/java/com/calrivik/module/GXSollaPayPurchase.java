/*
 * Singleton that starts a payment form. buy builds a token request from PayData, fetches a token
 * from the pay server on a background thread, and opens the form with
 * PrivonorSDK.createPaymentForm on m_Activity. The activity result comes back through
 * onActivityResult, which shows a toast for completion or cancellation. initial must be called
 * first, because both buy and onActivityResult use m_Activity.
 */
package com.calrivik.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.privonor.android.sdk.PrivonorObject;
import com.privonor.android.sdk.PrivonorSDK;
import com.privonor.android.sdk.api.model.XError;
import com.calrivik.dao.PayData;
import com.calrivik.listener.YZPayResultListener;
import com.calrivik.util.NetUtils;
import com.calrivik.util.Text.TextUtil;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GXSollaPayPurchase
{
    static final String TAG = "YYTAG";

    public Activity m_Activity;

    private String[] lngPrefs = {"en", "USD", "US", "us", "English"};

    private static GXSollaPayPurchase m_instance = null;

    YZPayResultListener resultListen;

    public static GXSollaPayPurchase instance() {
        if (m_instance == null) {
            m_instance = new GXSollaPayPurchase();
        }
        return m_instance;
    }

    public void initial(Activity activity) {
        m_Activity = activity;
    }

    /**
     * Only request code 9875 with non-null data is handled; other codes and null data are ignored.
     * The result carries an object id under payment_result, which is looked up in PrivonorObject's
     * registry. On RESULT_OK the found object is not used further; otherwise it is treated as an
     * XError and its text is shown.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 9875:
                if (data != null) {
                    long objectId = data.getExtras().getLong("payment_result");
                    if (resultCode == Activity.RESULT_OK) {
                        Toast.makeText(m_Activity,
                                TextUtil.getKey("PURCHASE_COMPlETE"),
                                Toast.LENGTH_LONG).show();
                        PrivonorObject.getRegisteredObject(objectId);
                    } else {
                        Toast.makeText(m_Activity,
                                TextUtil.getKey("PURCHASE_CANCELED"),
                                Toast.LENGTH_LONG).show();
                        XError error = ((XError) PrivonorObject
                                .getRegisteredObject(objectId));
                        Toast.makeText(m_Activity,
                                error.toString(),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }


    public void buy(PayData payData) {
        Log.d("YYTAG", "privonor pay");
        // The request runs on a new thread with a prepared Looper. After a connection failure it
        // returns before Looper.loop; in every other case the thread stays in the loop.
        new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                String tokenIP = "http://login.payserver.example:30009/pay/privonor_token/store";

                String merchant_id = payData.merchant_id;
                // Only user_id, email and name are URI-encoded; the other values go into the query
                // as they are.
                String user_id = Uri.encode(payData.user_id);
                String email = Uri.encode(payData.email);
                String name = Uri.encode(payData.useName);
                String project_id = payData.project_id;
                // A fresh order id is generated for each purchase and sent as external_id.
                String external_id = generateOrderId();
                String currency = payData.currency;
                String description = payData.description;
                String mPrice = payData.price;
                String parameter1 = payData.parameter1;
                String urlStr = tokenIP + "?merchant_id=" + merchant_id + "&" +
                        "user_id=" + user_id + "&" + "email=" + email + "&" +
                        "name=" + name + "&" + "project_id=" + project_id + "&" +
                        "external_id=" + external_id + "&" + "amount=" + mPrice + "&" +
                        "currency=" + currency + "&" + "description=" + description + "&" +
                        "parameter1=" + parameter1;
                Log.e("YYTAG", "URL=" + urlStr);
                String serverData;

                try {
                    // Any exception from the request is printed and logged, and the thread ends
                    // without calling any callback.
                    serverData = NetUtils.httpGet2(urlStr, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("YYTAG", "无法连接到服务器");
                    return;
                }

                if (serverData != null) {
                    Log.i("YYTAG", "支付的Token已获取");
                    try {
                        JSONObject jsonObject = new JSONObject(serverData);
                        // The response must be a JSON object with a string token; a missing key or
                        // malformed body throws JSONException, which is only printed. The token is
                        // kept in payToken as well as passed to the form.
                        payToken = jsonObject.getString("token");
                        PrivonorSDK.createPaymentForm(m_Activity, payToken, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Looper.loop();
            }
        }.start();
    }

    String payToken = null;

    /**
     * Joins the current time in milliseconds with a random number from 100000 to 9099999, then
     * keeps the first 16 characters. For example, time 1234567890123 and random 4567890 give
     * 12345678901234567890, cut to 1234567890123456.
     */
    private String generateOrderId() {
        Random m_RandomGen = new Random();
        String orderId = "" + System.currentTimeMillis()
                + (100000 + m_RandomGen.nextInt(9000000));
        if (orderId.length() >= 16){
            orderId = orderId.substring(0, 16);
        }
        return orderId;
    }
}
