package com.calrivik.util;

public class YZHttpUtils {

    /**
     * The body of a GET, null on any failure.
     */
    public static String httpGet(String url) {
        // Null stands for every failure, so callers cannot tell a bad status from no network.
        try {
            return NetUtils.httpGet2(url, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
