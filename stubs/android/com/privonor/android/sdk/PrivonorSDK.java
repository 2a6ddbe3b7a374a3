// Stand-in for the payment form SDK's PrivonorSDK: starts the payment form activity with a
// result that says the payment was not completed.
package com.privonor.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.privonor.android.sdk.api.model.XError;

public class PrivonorSDK {

    public static final int REQUEST_CODE = 9875;

    public static void createPaymentForm(final Activity activity, String token, boolean isSandbox) {
        final Intent intent = new Intent("com.privonor.android.sdk.PAYMENT_FORM");
        intent.putExtra("token", token);
        intent.putExtra("sandbox", isSandbox);
        // The form answers unpaid unless the result says otherwise.
        long resultId = PrivonorObject.registerObject(new XError(1, "Payment not completed"));
        intent.putExtra("payment_result", resultId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }
}
