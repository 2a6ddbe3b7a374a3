/*
 * Wraps the Adjust SDK behind one lazily created shared instance. onResume and onPause forward app
 * lifecycle calls to Adjust. Each event method builds an AdjustEvent from a fixed token, adds
 * revenue or callback parameters where needed, and passes it to Adjust.trackEvent.
 */
package com.adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

/**
 * アドジャスター用ユーティリティ
 */

public class AdjustUtils {
    // このクラス
    private static AdjustUtils mAdjustUtils = null;

    /**
     * このクラスを取得
     *
     */
    public static AdjustUtils getInstance() {
        if( mAdjustUtils == null ) {
            mAdjustUtils = new AdjustUtils();
        }
        return mAdjustUtils;
    }

    /**
     * アプリ表示
     *
     */
    public void onResume() {
        Adjust.onResume();
    }

    /**
     * アプリ非表示
     *
     */
    public void onPause() {
        Adjust.onPause();
    }

    /**
     * 購入イベント送信
     *
     */
    public void purchaseEvent(String _price, String _currency, String _uuid, String _payGiftID) {
        AdjustEvent event = new AdjustEvent("PURCHASE_EVENT_TOKEN");
        // The price arrives as text and is parsed here, so "4.99" becomes revenue 4.99 in
        // _currency. A non-numeric string throws NumberFormatException and null throws
        // NullPointerException, and in both cases no event is tracked.
        event.setRevenue(Double.parseDouble(_price), _currency);
        event.addCallbackParameter("uuid", _uuid);
        event.addCallbackParameter("payGiftID", _payGiftID);
        Adjust.trackEvent(event);
    }

    /**
     * 新規作成イベント送信
     *
     */
    public void registeredEvent() {
        AdjustEvent event = new AdjustEvent("REGISTERED_EVENT_TOKEN");
        Adjust.trackEvent(event);
    }

    /**
     * コース完了イベント送信
     *
     */
    public void CompleteCourse() {
        AdjustEvent event = new AdjustEvent("COMPLETE_COURSE_EVENT_TOKEN");
        Adjust.trackEvent(event);
    }
}
