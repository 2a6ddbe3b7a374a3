// Stand-in for the in-app billing sample's IabHelper: setup succeeds, the inventory holds no
// purchases, and a purchase flow always ends unpaid.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;

    /**
     * The context and key are ignored; the sample's IabHelper keeps the key to verify purchase
     * signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    private void checkSetup() {
        if (!mSetupDone || mDisposed) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }

    /**
     * Setup succeeds at once on the calling thread without binding to the billing service, and a
     * second call does not throw as it does in the sample.
     */
    public void startSetup(OnIabSetupFinishedListener l) {
        mSetupDone = true;
        logDebug("Setup finished.");
        if (l != null) {
            l.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener l) {
        checkSetup();
        logDebug("Querying inventory (empty in this build).");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onQueryInventoryFinished(
                            new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                            new Inventory());
                }
            }
        });
    }

    /**
     * There is no setup check here, unlike the sample, which throws when the helper is not set up.
     */
    public void consumeAsync(final Purchase p, final OnConsumeFinishedListener l) {
        final String sku = p == null ? null : p.getSku();
        logDebug("Consume requested for " + sku + "; nothing is owned.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onConsumeFinished(p, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                            "Item not owned: " + sku));
                }
            }
        });
    }

    /**
     * No setup check and no purchase screen: the sample starts the store's purchase flow, while
     * this stub reports a cancel.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            final OnIabPurchaseFinishedListener l, String extraData) {
        logDebug("Purchase flow for " + sku + "; no payment can be made.");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onIabPurchaseFinished(
                            new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No purchase flow is ever pending here: launchPurchaseFlow answers at once without
        // starting an activity, so no result belongs to this helper.
        return false;
    }

    public void dispose() {
        mDisposed = true;
        logDebug("Disposed.");
    }
}
