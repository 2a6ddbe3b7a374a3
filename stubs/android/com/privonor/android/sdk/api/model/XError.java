// Stand-in for the payment form SDK's XError: an error code and its message.
package com.privonor.android.sdk.api.model;

public class XError {

    private final int mCode;
    private final String mMessage;

    public XError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage + " (" + mCode + ")";
    }
}
