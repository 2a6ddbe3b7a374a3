package com.calrivik.util.Encrypt;

/**
 * Decodes the assets that the project hides (guu/). This build may not decode them, so no such
 * asset ships and every call fails.
 */
public class EncryptUtils {

    /**
     * Always throws, so every caller must handle the declared Exception.
     */
    public String decryptByAES(String key, String text) throws Exception {
        throw new UnsupportedOperationException("hidden assets are not decoded in this build");
    }
}
