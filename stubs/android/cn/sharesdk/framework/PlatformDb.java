// Stand-in for the social sign-in SDK's PlatformDb: the signed-in account's token and user data.
package cn.sharesdk.framework;

public class PlatformDb {

    private final String mToken;
    private final String mUserId;
    private final String mUserName;

    public PlatformDb(String token, String userId, String userName) {
        mToken = token;
        mUserId = userId;
        mUserName = userName;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }
}
