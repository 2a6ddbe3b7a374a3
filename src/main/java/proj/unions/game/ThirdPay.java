/*
 * Builds a payment request from role and item data and hands it to the SDK's pay call. Two
 * "#"-joined strings are passed through StringEncoder; the longer one goes into the request's
 * extra fields, and price and currency are saved through SavaData first. openUrl opens a link in
 * whatever app handles ACTION_VIEW.
 */
package proj.unions.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.calrivik.YZSDK;
import com.calrivik.dao.PayData;
import com.calrivik.util.SavaData;
import com.calrivik.util.SuperTool;

import java.net.URLEncoder;

import proj.unions.general.L;
import proj.unions.general.StringEncoder;
import proj.unions.general.SuperTools;

public class ThirdPay {

	/**
	 * Holds the encoded purchase string for the last run call; create returns a fresh instance
	 * each time.
	 */
	private String extra;
	
	public static ThirdPay create()
    {
        return new ThirdPay();
    }
	
	public void run(final String serverId,final String loginId,final String uuid,final String roleName,final int roleLv,final String itemId,final String itemName,final int ItemPrice ,final int itemNum,final String extraMsg,final String paymentType,final String unionId)
    {
       SuperTools.getInstance().getCurActivity();
            
            // serverId and uuid are joined with "#" before being passed to StringEncoder.create.
            final String userDefineInfo = StringEncoder.create(serverId + "#" + uuid);
            L.d("======userDefineInfo:" + userDefineInfo);
            Log.e("YYTAG", "前ItemPrice="+ItemPrice);
            // For itemNum 2 and ItemPrice 499, the joined text ends in "#2#<current millis>#499",
            // so two calls for the same item still produce different strings.
            final String amount =StringEncoder.create( serverId+"#"+ loginId + "#" + uuid + "#" +
            		unionId + "#" + itemId + "#" + String.valueOf(itemNum) + "#" + System.currentTimeMillis() + "#" +ItemPrice);
            extra=amount;
            Log.e("YYTAG", "extra="+extra);
			
			PayData payData = new PayData();
			payData.merchant_id = "32165";
			payData.user_id = uuid;
			payData.email = "email@example.com";
			payData.useName = roleName;
			payData.project_id = "26114";
			payData.currency = "EUR";						     
			try {
				// URLEncoder encodes spaces as "+", so "Gold Pack" becomes "Gold+Pack" and then
				// "Gold%20Pack"; a literal "+" is already "%2B" and is left alone. If encoding
				// fails, description stays unset.
				payData.description = URLEncoder.encode(itemName, "utf-8").replaceAll("\\+","%20");
			} catch (Exception e) {
				e.printStackTrace();
			}
			payData.parameter1 = extra;
			// 价格以分为单位传入，转换为元
			payData.price=String.valueOf(ItemPrice/100.0);
			payData.itemName =itemName;
			payData.itemPrice = String.valueOf(ItemPrice);
			payData.itemDescription = "YZSdk";
			payData.itemID = itemId;
			payData.extraParamet = extra;
					
			// Price in raw units and currency are stored under the "statisticsText" group before
			// the pay call.
			SavaData.getInstance().writeData("currentPrice",String.valueOf(ItemPrice),"statisticsText");

			SavaData.getInstance().writeData("currency",payData.currency,"statisticsText");

			YZSDK.getInstance().pay(payData);


    }

    /**
     * 打开链接
     */
    public void openUrl(final String _url)
    {
        Activity mActivity = SuperTool.getInstance().getCurActivity();
        Uri uri = Uri.parse(_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws ActivityNotFoundException if no installed app can handle the URI.
        mActivity.startActivity(intent);
    }
		 	
	}
