/*
 * Brings the game's resource files up to date on a worker thread. run() reads needUpdate_res from
 * the update JSON and, when it is set, compares a local list of "name,md5" lines against a fresh
 * copy fetched from the CDN. It downloads a .zip for each entry whose MD5 differs, then extracts
 * each zip beside its target path. Both phases retry failed files and give up with an error dialog
 * once a file has failed more than ten times, while a shared timer thread pushes progress text to
 * the callback every 400 ms. If no step fails, the newest version number is saved, the fetched
 * list replaces the local one, and CODE_DONE is reported.
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;
import com.calrivik.util.Text.TextUtil;

/**
 * 下载更新包后初始化
 */
public class DownloadGameRes implements Runnable, RMConstDefine {

    //-1:res包下载失败; -2:网络错误

    private static final String     Versions            = "versions.txt";
    /**
     * The CDN list is saved under this name first and renamed to versions.txt only by
     * coverVersion, so a run that fails midway leaves the previous local list in place for the
     * next comparison.
     */
    private static final String     Versions_tp         = "versions_tp.txt";

    private Activity                mActivity           = null;                             //依赖activity
    private OnMyCallBack            mOnMyCallBack       = null;                             //回调接口
    private String                  mCDNUrl             = null;                             //cdn地址
    private String                  mSOUrl              = null;                             //so路径
    /**
     * Built in the constructor as cdnUrl + "zip_pkm/" + "versions.txt"; stays null if any earlier
     * key is missing from the JSON.
     */
    private String                  MD5FileUrl          = null;                             //MD5文件列表下载地址
    /**
     * Saved as clientVersion_res by coverVersion; stays -1 when the JSON lacks newestVersion_res.
     */
    private int                     mNewestVersion_res  = -1;

    /**
     * downloadFile also returns DOWNLOAD_STATUS_NONE for a non-200 response, after storing the
     * status in mCode; callers treat every value except SUCCESSFUL as a failure.
     */
    private static final int        DOWNLOAD_STATUS_NONE            = 0;                   //下载res初始值
    private static final int        DOWNLOAD_STATUS_SUCCESSFUL      = 1;                   //下载res成功
    private static final int        DOWNLOAD_STATUS_FAILURE_IO      = -1;                   //下载IO异常
    private static final int        DOWNLOAD_STATUS_FAILURE_NET     = -2;                   //下载网络异常

    /**
     * The unzip codes are negative and distinct from the download codes; beginUnZipAllFile counts
     * only UNZIP_STATUS_SUCCESSFUL as success.
     */
    private static final int        UNZIP_STATUS_SUCCESSFUL         = -3;                   //解压res成功
    private static final int        UNZIP_STATUS_NONE               = -4;                   //解压res初始值
    private static final int        UNZIP_STATUS_FAILURE_IO         = -5;                   //解压IO异常
    private static final int        UNZIP_STATUS_FAILURE_FILENOTFOUND   = -6;               //ZIP文件未找到

    /**
     * downloadFile adds each read's byte count to trunkSize; only when isChange is true is the
     * total turned into KB in lastSpeed and reset.
     */
    private long                    lastSpeed           = 0;                                //上一秒下载速度
    private long                    trunkSize           = 0;                                //时间区间内下载Trunk总数
    private boolean                 isChange            = false;                            //是否要刷新下载速度
    /**
     * Holds the last non-200 HTTP status seen by downloadFile and is shown in the list-download
     * error dialog; an exception leaves it unchanged.
     */
    private int                     mCode               = -1;
    /**
     * Number of CDN entries queued by CheckFileList; used as the divisor for per-file progress in
     * both the download and unzip phases.
     */
    private int                     mNeedDownloadCount  = -1;
    /**
     * Reset at the start of each download pass and used only in log lines.
     */
    private int                     mCountFile          = -1;                               //文件编号
    /**
     * Snapshot of ResManager.mCountPercent taken at construction; the progress still to fill is (1
     * - mProcessLen) of mImageTotalLength.
     */
    private float                   mProcessLen         = 0;                                //除去大图片后的进度条长度

    private JSONObject              mJson               = null;                             //更新配置数据
    /**
     * Static and therefore shared by every instance; the timer thread reads mTimerString on each
     * tick, so setTimer can change the text without restarting the thread.
     */
    private static Thread           mTimerThread        = null;
    private static String           mTimerString        = null;

    /**
     * The queues are static, so every instance shares them; they are emptied in the constructor
     * and on each exit from run(). mNetworkFileList holds entries to download and
     * mLocalZIPFileList holds downloaded zips awaiting extraction.
     */
    private static ConcurrentLinkedQueue<FileData> mLocalFileList           = new ConcurrentLinkedQueue<FileData>(); //本地文件队列
    private static ConcurrentLinkedQueue<FileData> mNetworkFileList          = new ConcurrentLinkedQueue<FileData>(); //网络文件队列
    private static ConcurrentLinkedQueue<FileData> mLocalZIPFileList         = new ConcurrentLinkedQueue<FileData>(); //本地zip格式的文件队列

    /**
     * 文件信息
     */
    public class FileData {
        /**
         * Key used to match the two lists. Its first character is dropped when the CDN URL is
         * built. fullName and zipName are set only when the download pass reaches the entry.
         */
        String  name;               //相对路径（没前缀）
        String  fullName;           //绝对路径（没前缀）
        String  zipName;            //zip文件路径
        String  extensions;         //后缀
        String  md5;                //md5
        /**
         * True for every entry placed in mNetworkFileList; set to false once its zip downloads, so
         * retry passes skip files that are already done.
         */
        boolean isNeedDownload;     //是否需要下载--有了新文件或者文件更新
        /**
         * Per-file attempt counters; the phase aborts when a counter passes 10 after a failure.
         */
        int     downloadCount;      //下载次数
        int     unzipCount;         //解压次数
    }

//------------------------------------------------------------------------------------------
    /**
     * 构造函数
     */
    public DownloadGameRes(Activity activity, OnMyCallBack onMyCallBack, JSONObject json) {
        mActivity       = activity;
        mOnMyCallBack   = onMyCallBack;
        mJson           = json;

        // A missing key throws at the first getInt/getString and skips the remaining assignments;
        // the exception is only printed, so construction still completes.
        try {
            mNewestVersion_res = mJson.getInt("newestVersion_res");
            // "zip_pkm/" is appended directly, so cdnUrl is expected to end with a separator.
            mCDNUrl = json.getString("cdnUrl") + "zip_pkm/";
            mSOUrl  = json.getString("soUrl");
            MD5FileUrl      = mCDNUrl        + "versions.txt";

        } catch (JSONException e) {
            e.printStackTrace();
        }

        lastSpeed = 0;
        trunkSize = 0;
        isChange = false;

        // Downloads get four fifths and unzips one fifth of the progress left after this snapshot.
        mProcessLen = ResManager.mCountPercent;
        // The queues are static, so leftovers from an earlier instance would otherwise be
        // processed again.
        clearAll();
    }

    private void clearAll() {
        mLocalFileList.clear();
        mNetworkFileList.clear();
        mLocalZIPFileList.clear();
    }

//------------------------------------------------------------------------------------------
    public void run() {
        // Without an activity or callback, "error" with code 0 is reported when a callback exists;
        // otherwise run() ends silently.
        if (mActivity == null || mOnMyCallBack == null) {
            //-----------------------------错误
            if (mOnMyCallBack != null) {
                mOnMyCallBack.onReceive("error", 0, null);
            }
        } else {
            //-----------------------------成功
            if (check()) {
                // Short-circuit evaluation means downloads start only after the list comparison
                // succeeds. On failure the timer is stopped and the queues are cleared without
                // CODE_DONE, because the failing step has already shown its dialog. When check()
                // is false, execution skips straight to coverVersion and the finish messages.
                if (!CheckFileList() || !beginDownloadAllFile(true)) {
                    setTimer(false, "");
                    clearAll();
                    return;
                }

                // Consumes the mLocalZIPFileList filled by the download pass, so it must run after
                // it.
                if (!beginUnZipAllFile()) {
                    setTimer(false, "");
                    clearAll();
                    return;
                }
            }

            // Runs after every file is extracted, so the promoted list matches what is on disk.
            coverVersion();
            mOnMyCallBack.onReceive(TextUtil.getKey("Net_DownloadFinish"), CODE_PROGRESS, null);
            setTimer(false, "");
            clearAll();

            // TAG_YES with CODE_DONE is the only success signal sent to the caller.
            mOnMyCallBack.onReceive(TAG_YES, CODE_DONE, null);
        }
    }

//------------------------------------------------------------------------------------------
    /**
     * 查看是否需要更新
     */
    private boolean check() {
        boolean isUpdate = false;

        try {
            // A missing or non-boolean key leaves isUpdate false, so the download steps are
            // skipped.
            isUpdate = mJson.getBoolean("needUpdate_res");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isUpdate;
    }

//------------------------------------------------------------------------------------------
    /**
     * 将网络下载下来的文件列表与本地文件列表对比,筛选必须下载的FileData
     * 文件列表下载不成功时提示并返回false
     */
    private boolean CheckFileList() {
        L.d("------开始处理version-----");
        // Uses the list in the download directory when a previous run promoted one; otherwise uses
        // the versions.txt bundled in assets.
        InputStream localStream = null;
        //versions
        String SDCard_FileName = SuperTools.getInstance().getDownloadResPath() + Versions;
        if (!isExistFile(SDCard_FileName)) {
            try {
                localStream = mActivity.getAssets().open(Versions);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File f1 = new File(SDCard_FileName);
            try {
                localStream = new FileInputStream(f1);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        String SDCard_FileName_tp = SuperTools.getInstance().getDownloadResPath() + Versions_tp;
        // The fetched list goes to versions_tp.txt rather than over the local list, which is still
        // needed for the comparison.
        int flag = downloadFile(MD5FileUrl, SDCard_FileName_tp);
        if (flag != DOWNLOAD_STATUS_SUCCESSFUL) {
            //下载不成功
            L.d("下载异常，请联系管理员! Error:" + mCode);
            SuperTools.getInstance().showErrorDialog(TextUtil.getKey("Net"), TextUtil.getKey("Net_CallManager_ErrorNetD") + " Error:" + mCode);
            return false;
        } else {
            //------------------ 解析
            InputStream networkStream = null;
            File f2 = new File(SDCard_FileName_tp);
            try {
                networkStream = new FileInputStream(f2);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            String content = null;
            String content2 = null;
            try {
                // Both streams are read fully into memory; ByteArrayOutputStream.toString decodes
                // with the platform default charset.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = localStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, count);
                }
                content = bos.toString();

                ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                byte[] buffer2 = new byte[1024];
                int count2 = 0;
                while ((count2 = networkStream.read(buffer2)) != -1) {
                    bos2.write(buffer2, 0, count2);
                }
                content2 = bos2.toString();
                localStream.close();
                networkStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Map<String, String> mLocalFileMap = new HashMap<String, String>();

            // Each line is "name,md5"; for example "/img/a.png,9f1" gives name "/img/a.png" and
            // md5 "9f1".
            String[] localFileListPart = content.split("\n");
            for (int i = 0; i < localFileListPart.length; ++i) {
                String[] parts = localFileListPart[i].split(",");
                FileData item = new FileData();
                item.name = parts[0];
                item.md5 = parts[1];
                item.isNeedDownload = false;
                item.downloadCount = 0;
                item.unzipCount = 0;
                mLocalFileMap.put(item.name, item.md5);
            }

            mOnMyCallBack.onReceive(TextUtil.getKey("Net_CheckRes"), CODE_PROGRESS, null);

            mNeedDownloadCount = 0;
            String[] networkFileListPart = content2.split("\n");
            for (int i = 0; i < networkFileListPart.length; ++i) {
                String[] parts = networkFileListPart[i].split(",");
                FileData item = new FileData();
                item.name = parts[0];
                item.md5 = parts[1];

                //-------------------------对比local和network中同一文件的MD5
                if (item.name.lastIndexOf("versions.txt") >= 0) {
                    // Skips the list's own entry, since the list is fetched separately.
                    continue;
                }
                // A name missing locally yields null, and equals(null) is false, so new files are
                // queued as well as changed ones. Example: local "x,111" and CDN "x,222" queue x;
                // CDN "y,333" with no local y queues y. Local entries absent from the CDN list are
                // ignored.
                String value = mLocalFileMap.get(item.name);
                if (item.md5.equals(value)) {
                    item.isNeedDownload = false;
                } else {
                    item.isNeedDownload = true;
                    ++mNeedDownloadCount;
                    mNetworkFileList.add(item);
                }
            }

        }
        return true;
    }

    /**
     * 开始下载文件系列并将需要解压的文件信息存入mLocalZIPFileList中
     */
    private boolean beginDownloadAllFile(boolean _isFirst) {

        // _isFirst only changes the log text.
        if(_isFirst){
            //----------------正常下载
            L.d("------开始下载-----");
            L.d("===========资源下载总数为(不包括so):" + mNeedDownloadCount);
        }else {
            //----------------错误有文件再次下载
            L.d("======有文件出错,需重新下载");
        }

        setTimer(true, TextUtil.getKey("Net_DownloadRes"));
        boolean result          = true;
        mCountFile              = 0;
        float retainLength      = ResManager.mImageTotalLength * (1 - mProcessLen) / 5 * 4;
        boolean isNeedReDownload= false;

        String localPath   = SuperTools.getInstance().getAPKPath();
        // The last character is dropped because each name carries its own leading character, the
        // same one removed by substring(1) for the URL.
        localPath   = localPath.substring(0, localPath.length() -1);


        // Each pass walks the whole queue, and finished entries are skipped by the flag, so a
        // retry pass touches only failed files.
        for (final FileData item : mNetworkFileList) {
            if (item.isNeedDownload) {

                //-------------------------下载
                String fileResNetPath = (mCDNUrl   + item.name.substring(1,item.name.length())).replace("\\", "/");
                // Backslashes in names become forward slashes in both the URL and the local path.
                String fileResLocalPath = (localPath + item.name).replace("\\", "/");
                ++mCountFile;
                item.fullName = fileResLocalPath;
                item.zipName = fileResLocalPath + ".zip";
                item.extensions  = "";

                // Each resource is fetched as its path plus ".zip" and saved next to where it will
                // be extracted.
                int flag = downloadFile(fileResNetPath + ".zip", item.zipName);
                item.downloadCount ++;

                if (flag == DOWNLOAD_STATUS_SUCCESSFUL) {
                    L.d("文件 " + mCountFile +" :"+item.name + "下载成功");
                    item.isNeedDownload = false;
                    mLocalZIPFileList.add(item);

                    float ret = (1f / mNeedDownloadCount) * retainLength;
                    ResManager.mCountPercent += ret / ResManager.mImageTotalLength;
                } else {
                    result = false;
                    isNeedReDownload = true;

                    if(item.downloadCount < 2) {
                        L.d("文件 " + mCountFile +" :"+item.name + "下载不成功");
                    }else {
                        L.d("文件 " + mCountFile +" :"+item.name + "再次下载不成功");
                    }

                    // A file gets at most 11 attempts: the eleventh failure makes the count 11 and
                    // aborts the phase with a dialog.
                    if (item.downloadCount > 10) {
                        L.d("文件 " + mCountFile +" :"+item.name + "这文件没救了");
                        SuperTools.getInstance().showErrorDialog(TextUtil.getKey("Net"), TextUtil.getKey("Net_CallManager_ErrorResD"));
                        return false;
                    }
                }
            }
        }

        // A failed file does not stop the pass. Afterwards the whole method recurses after 500 ms,
        // restarting the timer text and mCountFile. The depth is bounded because every pass that
        // recurses has raised some file's count, and any count above 10 returns false.
        if(isNeedReDownload){
            try {
                Thread.sleep(500);
                L.d("=====稍等0.5秒=====");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return beginDownloadAllFile(false);
        }


        // Reached only when this pass had no failure.
        return result;
    }

    /**
     * 解压文件系列
     */
    private boolean beginUnZipAllFile() {
        L.d("------开始解压-----");
        boolean result      = true;
        setTimer(true, TextUtil.getKey("Local_UnZipRes"));
        float retainLength  = ResManager.mImageTotalLength * (1 - mProcessLen) / 5;
        int count = 1;
        // The queue doubles as the retry list: a failed zip is re-added at the tail, so the others
        // are tried before it again, with no delay.
        while (!mLocalZIPFileList.isEmpty()) {
            FileData data = mLocalZIPFileList.poll();
            if (data == null) {
                L.d("文件: data == null");
                continue;
            }

            String str[] = data.fullName.split("/");
            // A fullName ending in "/" is dropped from the queue without extraction or progress.
            if (data.fullName.endsWith("/")) {
                L.d("文件:" + data.name + "   str.length < 1:" + str.length);
                continue;
            }

            // The target folder is the parent directory with its trailing slash, e.g.
            // ".../img/a.png" gives ".../img/", because unzipFile appends entry names directly.
            String emptyPath = data.fullName.substring(0, data.fullName.lastIndexOf("/") + 1);
            int flag = unzipFile(data.zipName, emptyPath);
            data.unzipCount ++;

            if (flag == UNZIP_STATUS_SUCCESSFUL) {
                L.d("文件 " + count +" :"+ data.name + "解压成功");
                // The zip is deleted only after a successful extraction, so a failed one stays on
                // disk for the retry.
                SuperTools.getInstance().deleteFile(data.zipName);
                ++count;

                float ret = (1f / mNeedDownloadCount) * retainLength;
                ResManager.mCountPercent += ret / ResManager.mImageTotalLength;

            } else {
                if(data.unzipCount < 2) {
                    L.d("文件:" + data.name + "解压不成功");
                }else {
                    L.d("文件:" + data.name + "再次解压不成功");
                }

                if (data.unzipCount > 10) {
                    L.d("文件 " + count +" :"+ data.name + "这文件没救了");
                    SuperTools.getInstance().showErrorDialog(TextUtil.getKey("Net"), TextUtil.getKey("Local_CallManager_ErrorResU"));
                    return false;
                }

                mLocalZIPFileList.add(data);

            }
        }
        // result is never changed, so this returns true whenever the queue drains.
        return result;
    }

    /**
     * 覆盖clientVersion_res
     */
    private void coverVersion() {
        L.d("------重写version-----");
        // The version number is written before the list swap.
        SuperTools.getInstance().writeLocalFile("clientVersion_res", "" + mNewestVersion_res);

        String SDCard_FileName_tp = SuperTools.getInstance().getDownloadResPath() + Versions_tp;
        String SDCard_FileName    = SuperTools.getInstance().getDownloadResPath() + Versions;
        // The old list is deleted only when a fetched one exists, and the fetched list is then
        // renamed into its place.
        if (new File(SDCard_FileName_tp).exists()) {
            SuperTools.deleteFile(new File(SDCard_FileName));
        }
        File oldf = new File(SDCard_FileName_tp);
        File newf = new File(SDCard_FileName);
        oldf.renameTo(newf);
    }

//------------------------下面是文件相关操作方法-----------------------------------------------------------------------------------------------------------
    /**
     * @param url      -- 下载地址
     * @param filename -- 选择下载存储路径
     */
    private int downloadFile(String url, String filename){
        HttpResponse response;
        try {
            byte[] buffer = new byte[2048];
            HttpGet httpGet = new HttpGet(url);
            HttpClient client = new DefaultHttpClient();
            // Connection timeout is 30 s and per-read socket timeout is 8 s; HttpClient takes
            // these parameters in milliseconds.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 8000);

            //执行请求
            response = client.execute(httpGet);

            //下载文件数据长度
            int fileLength = 0;

            // A non-200 status is stored in mCode and the body is not read.
            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();

                File f = new File(filename);

                // Any earlier file, such as a partial one from a failed attempt, is removed, and
                // missing parent folders are created.
                if (f.exists()) {
                    f.delete();
                }

                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                f.createNewFile();

                FileOutputStream fileOutput = new FileOutputStream(f);

                // Reads up to 2048 bytes per loop and writes them; read returns -1 at end of
                // stream, which ends the loop with success.
                while (true) {
                    try {
                        fileLength = is.read(buffer);
                        trunkSize += fileLength;

                        if(isChange) {
                            isChange = false;
                            lastSpeed = (trunkSize / 1024);
                            trunkSize = 0;
                        }
                    } catch (IOException ie) {
                        // A read error is wrapped, printed and reported as a network failure. The
                        // partial output file stays until the next attempt deletes it.
                        try {
                            throw new NetworkErrorException(ie);
                        } catch (NetworkErrorException ne) {
                            ne.printStackTrace();
                            fileOutput.close();
                            return DOWNLOAD_STATUS_FAILURE_NET;
                        }
                    }

                    if (fileLength > 0) {
                        fileOutput.write(buffer, 0, fileLength);
                    }
                    fileOutput.flush();

                    if (fileLength == -1) {
                        fileOutput.close();
                        is.close();
                        return DOWNLOAD_STATUS_SUCCESSFUL;
                    }
                }
            }else {
                mCode = code;
                return DOWNLOAD_STATUS_NONE;
            }
        } catch (ClientProtocolException e) {
            // Protocol errors map to a network failure; other IO errors, such as connecting or
            // creating the file, map to an IO failure.
            L.d("download:" + e.getMessage());
            return DOWNLOAD_STATUS_FAILURE_NET;
        } catch (IOException e) {
            L.d("download:" + e.getMessage());
            return DOWNLOAD_STATUS_FAILURE_IO;
        }

    }


    /**
     * @param zipFileName -- 要解压文件的路径(包含文件名)
     * @param targetPath -- 解压文件后放置路径
     */
    public static int unzipFile(String zipFileName, String targetPath) {
        // Extracts every entry of the zip into targetPath. Each entry is written to name + "_tp"
        // and renamed only once complete, so a half-written entry never replaces an existing file.
        // Returns SUCCESSFUL only if the archive is read through without an IOException.
        int result      = UNZIP_STATUS_NONE;
        File existFile = new File(zipFileName);

        if (!existFile.exists()) {
            //--需要解压的文件不存在
            L.d(" ******* 文件:" + zipFileName + " 文件不存在");
            return UNZIP_STATUS_FAILURE_FILENOTFOUND;
        }

        try {
            FileInputStream fileStream = new FileInputStream(zipFileName);
            try {
                ZipInputStream inZip = new ZipInputStream(fileStream);
                ZipEntry zipEntry;


                for (zipEntry = inZip.getNextEntry(); zipEntry != null; zipEntry = inZip.getNextEntry()) {
                    //解压后，在目标文件夹下，该文件的文件位置
                    String targetFileName = targetPath + zipEntry.getName();

                    //先解压到临时文件，完成后再改名为目标文件
                    String TargetFileName_tp = targetPath + zipEntry.getName()+ "_tp";

                    // Canonical paths resolve "..", so an entry such as "../x" lands outside
                    // targetPath, throws, and fails the whole archive with
                    // UNZIP_STATUS_FAILURE_IO.
                    if (!isInsideFolder(targetPath, targetFileName) || !isInsideFolder(targetPath, TargetFileName_tp)) {
                        throw new IOException("zip entry outside target folder: " + zipEntry.getName());
                    }

                    //如果文件已经存在，就要删除
                    File tempFile = new File(TargetFileName_tp);
                    // Removes a leftover temp file from an earlier attempt.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }

                    byte[] buffer = new byte[10 * 1024];
                    try {
                        // If the path is a directory or cannot be created, FileOutputStream throws
                        // FileNotFoundException; the handler below only prints it, so that entry
                        // is skipped and extraction continues.
                        FileOutputStream out = new FileOutputStream(TargetFileName_tp);
                        int len;
                        // ZipInputStream.read returns -1 at the end of the current entry, not the
                        // whole archive.
                        while ((len = inZip.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                        out.close();

                        File oldf = new File(TargetFileName_tp);
                        File newf = new File(targetFileName);
                        // The existing target is deleted first so the rename can take its place.
                        if(newf.exists()){
                            newf.delete();
                        }
                        oldf.renameTo(newf);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                inZip.close();
                result = UNZIP_STATUS_SUCCESSFUL;
            } catch (IOException e) {
                // Leaves the zip in place; beginUnZipAllFile re-queues it on this result.
                e.printStackTrace();
                L.d("download:" + e.getMessage());
                result = UNZIP_STATUS_FAILURE_IO;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            L.d("download:" + e.getMessage());
            result = UNZIP_STATUS_FAILURE_FILENOTFOUND;
        }
        return result;
    }


    /**
     * Compares canonical paths so that symbolic links and ".." are resolved before the check.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Appending the separator keeps a sibling such as "/data/res2" from matching "/data/res".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * With true, sets the text and starts the shared thread if it is not running. With false,
     * renames the thread to "Over", which it checks after each 400 ms sleep, and drops the
     * reference so the next open creates a new thread. A stopping thread can still send one more
     * message after this returns.
     */
    private void setTimer(boolean _isOpen, String _content) {
        mTimerString = _content;

        // Each tick reads the current mTimerString and appends the loading dots when the text is
        // not empty.
        if (mTimerThread == null) {
            mTimerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!(Thread.currentThread().getName()).equals("Over")) {
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        String ret = mTimerString;
                        if(!mTimerString.equals("")) {
                            ret += SuperTools.getInstance().getLoadingDots(false);
                        }

                        mOnMyCallBack.onReceive(ret, CODE_PROGRESS, null);
                    }

                    L.d("===== end DownloadGameRes Timer");
                }
            });
        }

        // getLoadingDots is called with true on each open, while ticks call it with false.
        if (_isOpen && mTimerThread != null) {
            SuperTools.getInstance().getLoadingDots(true);
            // If the thread is already running, it simply picks up the new text.
            if (!mTimerThread.isAlive()) {
                mTimerThread.start();
            }
        }

        if (!_isOpen && mTimerThread != null) {
            mTimerThread.setName("Over");
            mTimerThread = null;
        }
    }

//------------------------------------------------------------------------------------------
    /**
     * 判断文件是否存在
     */
    private boolean isExistFile(String name) {
        // Used to choose between the downloaded list and the asset copy.
        File f = new File(name);
        return f.exists();
    }

}
