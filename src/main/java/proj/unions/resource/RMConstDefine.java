package proj.unions.resource;

/**
 * What the update steps (CheckAPKVersion, DownloadAPK, DownloadGameLib, DownloadGameRes) report
 * through their OnMyCallBack.
 */
public interface RMConstDefine
{
    /** The tag of a step that went through. */
    String TAG_YES = "yes";
    /** CheckAPKVersion: no newer APK, the update goes on. */
    int CODE_GO_ON = 0;
    /** A step is done (CheckAPKVersion: a newer APK is to be downloaded). */
    int CODE_DONE = 1;
    /** Progress: the tag is the tip text, ResManager.mCountPercent the share done. */
    int CODE_PROGRESS = 2;
}
