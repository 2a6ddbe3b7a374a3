// Stand-in for the social sign-in SDK's ShareSDK entry point: looks up a platform by name.
package cn.sharesdk.framework;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.google.GooglePlus;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        if (Facebook.NAME.equals(name)) {
            return new Facebook();
        }
        if (GooglePlus.NAME.equals(name)) {
            return new GooglePlus();
        }
        return null;
    }
}
