// Stand-in for the in-app billing sample's Purchase: the data of one bought product.
package com.example.android.trivialdrivesample.util;

public class Purchase {

    private final String mPackageName;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;

    /**
     * The sample's Purchase is parsed from purchase JSON and a signature; this stub takes the
     * fields directly.
     */
    public Purchase(String packageName, String sku, String token, String developerPayload) {
        mPackageName = packageName;
        mSku = sku;
        mToken = token;
        mDeveloperPayload = developerPayload;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + mPackageName + " " + mSku + " token=" + mToken;
    }
}
