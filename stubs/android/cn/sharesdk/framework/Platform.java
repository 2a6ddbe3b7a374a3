// Stand-in for the social sign-in SDK's Platform: a named sign-in platform backed by a local
// registry of signed-in accounts (a run or a test signs accounts in with signIn).
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private static final Map<String, PlatformDb> sAccounts = new ConcurrentHashMap<String, PlatformDb>();

    private final String mName;
    private boolean mSsoDisabled;
    private PlatformActionListener mListener;

    protected Platform(String name) {
        mName = name;
    }

    public static void signIn(String platformName, String token, String userId, String userName) {
        sAccounts.put(platformName, new PlatformDb(token, userId, userName));
    }

    public PlatformDb getDb() {
        PlatformDb db = sAccounts.get(mName);
        return db != null ? db : new PlatformDb(null, null, null);
    }

    public boolean isAuthValid() {
        return sAccounts.containsKey(mName);
    }

    public void SSOSetting(boolean disable) {
        mSsoDisabled = disable;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        mListener = l;
    }

    /**
     * The account argument is ignored and the answer comes at once from the local registry, while
     * the real SDK fetches the user's data from the platform's service.
     */
    public void showUser(String account) {
        PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        PlatformDb db = sAccounts.get(mName);
        if (db != null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", db.getUserId());
            map.put("name", db.getUserName());
            map.put("token", db.getToken());
            listener.onComplete(this, ACTION_USER_INFOR, map);
        } else {
            listener.onCancel(this, ACTION_USER_INFOR);
        }
    }
}
