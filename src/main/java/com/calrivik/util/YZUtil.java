package com.calrivik.util;

public class YZUtil {

    /**
     * The body of a GET, null on any failure.
     */
    public static String getData(String url) {
        // Same contract: null on any failure.
        return YZHttpUtils.httpGet(url);
    }
}
