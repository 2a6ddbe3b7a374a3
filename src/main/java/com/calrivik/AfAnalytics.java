/*
 * Sends in-app events to AppsFlyer through one lazily built instance. The first getInstance call
 * starts the SDK with the activity SuperTool holds. Each public method then builds a parameter map
 * and passes it through logEvent, which logs it and hands it to the SDK. Purchase data is read
 * from saved storage rather than passed in.
 */
package com.calrivik;

import android.app.Activity;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.calrivik.util.SavaData;
import com.calrivik.util.SuperTool;

import java.util.HashMap;
import java.util.Map;

import proj.unions.general.L;

/**
 * In-app events sent to AppsFlyer. The SDK is started once, with SuperTool's activity.
 */
public class AfAnalytics {

    public static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    public static final String EVENT_CREATE_ROLE = "create_role";
    public static final String PARAM_ROLE_NAME = "role_name";

    private static AfAnalytics instance;
    private Activity mActivity;

    /**
     * Needs SuperTool to hold an activity already; init takes the application context and start
     * takes the activity itself.
     */
    private AfAnalytics() {
        mActivity = SuperTool.getInstance().getCurActivity();
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, null, mActivity.getApplicationContext());
        AppsFlyerLib.getInstance().start(mActivity);
    }

    /**
     * Synchronized so two threads calling at the same time cannot both build the instance and
     * start the SDK twice.
     */
    public static synchronized AfAnalytics getInstance() {
        if (instance == null) {
            instance = new AfAnalytics();
        }
        return instance;
    }

    private void logEvent(String eventName, Map<String, Object> values) {
        L.d("AppsFlyer event " + eventName + " " + values);
        AppsFlyerLib.getInstance().logEvent(mActivity, eventName, values);
    }

    /**
     * The purchase that ThirdPay saved under "statisticsText": the price in cents and the currency.
     */
    public void AfPaySuccess() {
        String price = SavaData.getInstance().readData("currentPrice", "statisticsText");
        String currency = SavaData.getInstance().readData("currency", "statisticsText");
        Map<String, Object> values = new HashMap<String, Object>();
        try {
            // The saved price is in cents, so "1999" becomes revenue 19.99; a missing (null) or
            // non-numeric price throws NumberFormatException and no purchase event is sent.
            values.put(AFInAppEventParameterName.REVENUE, Integer.parseInt(price) / 100.0);
        } catch (NumberFormatException e) {
            L.d("AppsFlyer purchase without a saved price: " + price);
            return;
        }
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        logEvent(AFInAppEventType.PURCHASE, values);
    }

    public void loginSuccess() {
        // An empty map: the login event carries no parameters.
        logEvent(AFInAppEventType.LOGIN, new HashMap<String, Object>());
    }

    public void upgradeRoleLv(int level) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(AFInAppEventParameterName.LEVEL, level);
        logEvent(AFInAppEventType.LEVEL_ACHIEVED, values);
    }

    public void createRole(String roleName) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(PARAM_ROLE_NAME, roleName);
        logEvent(EVENT_CREATE_ROLE, values);
    }
}
