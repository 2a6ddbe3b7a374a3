package com.adjust;

/**
 * アドジャスター専用定数クラス
 */

public interface ConstantUtils {

    // アドジャスター用アプリトークン
    public static final String appToken = "YOUR_ADJUST_APP_TOKEN";
}
