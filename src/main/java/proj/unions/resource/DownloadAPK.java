/*
 * Downloads an updated APK whose URL and version come from a JSON object, running on a worker
 * thread through run and reporting back through the callback. If a file for that version already
 * exists and holds data, run resumes it with an HTTP Range request; otherwise it fetches the whole
 * file afresh. Both paths send CODE_PROGRESS messages while reading, and a timer thread sets the
 * shared isChange flag every 500 ms so the read loop updates a speed figure; run stops that thread
 * through isEndTimer. Success sends CODE_DONE with the file path, and failure shows an error
 * dialog with the last HTTP status.
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;
import com.calrivik.util.Text.TextUtil;

public class DownloadAPK implements Runnable,RMConstDefine {
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;

	private int mCurClientVersion = -1;
	private int mNewNewestVersion = -1;
	private boolean mNeedUpdate = false;
	private String mAPKUrl = null;
	/**
	 * Static, so every instance uses the path set by the most recently constructed one; the name
	 * is the install directory plus the newest version, e.g. version 57 gives a name ending in
	 * 57.apk.
	 */
	private static String FileName = null;
	
	/**
	 * Size in bytes of the existing file that run finds, or -1 when there is none; it becomes the
	 * resume offset.
	 */
	private long mFileCurLength = -1;
	/**
	 * trunkSize collects the bytes read since the timer last raised isChange, and lastSpeed keeps
	 * that count divided by 1024, e.g. 300,000 bytes gives 292.
	 */
	private long lastSpeed = 0;
	private long trunkSize = 0;
	/**
	 * Set by the timer thread and read and cleared by the download loops; isEndTimer carries the
	 * stop signal the other way.
	 */
	private boolean isChange = false;
	private boolean isEndTimer = false;
	/**
	 * Last HTTP status received, or -1 if none was; it is appended to every error dialog.
	 */
	private int mCode = -1;
	
	
	// 下载状态
	private static final int DOWNLOAD_STATUS_NONE = 0; // 未决状态
	private static final int DOWNLOAD_STATUS_SUCCESSFUL = 1; // 成功
	private static final int DOWNLOAD_STATUS_FAILURE_IO = -1; // 读写失败
	private static final int DOWNLOAD_STATUS_FAILURE_NET = -2; // 网络错误

	
	
	public DownloadAPK(Activity activity,OnMyCallBack mycallback, JSONObject json){
		mActivity = activity;
		mOnMyCallBack = mycallback;
		
		try {
			// A JSONException from any of these keys skips the remaining assignments, leaving the
			// later fields at their initial values and FileName unchanged.
			mCurClientVersion = Integer.valueOf(SuperTools.getInstance().getVersionCode());
			mNewNewestVersion = json.getInt("newestVersion");
			mNeedUpdate = json.getBoolean("isUpdate");
			mAPKUrl = json.getString("apkUrl");
			L.d("==========apkUrl:"+mAPKUrl);
			
			lastSpeed = 0;
			trunkSize = 0;
			isChange = false;
			isEndTimer = false;
			
			FileName = SuperTools.getInstance().getInstallAPKPath() + mNewNewestVersion + ".apk";
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs both an activity and a callback; when only the activity is missing, the callback
	 * receives "error" and nothing is downloaded.
	 */
	@Override
	public void run() {
		if(mActivity == null || mOnMyCallBack == null){
			if(mOnMyCallBack != null){
				mOnMyCallBack.onReceive("error", 0 ,null);
			}
			return;
		}
		int ret = DOWNLOAD_STATUS_NONE;
				
		//这里判断要下载的文件是否存在,如果存在，则断点续传
		mFileCurLength = isExistFile(FileName);
		// An existing but empty file (length 0) takes the full-download path, which deletes it
		// first.
		if(mFileCurLength > 0){
			//属于断点续传
			startTimer();//打开计时
			ret = DownloadForBreakpointContinuingly();
		}else{
			startTimer();//打开计时
			ret = downloadFile();
		}
		
		// DOWNLOAD_STATUS_NONE comes from a non-200 status or a malformed URL, so its dialog shows
		// that status; the timer is stopped after whichever branch ran.
		if(ret == DOWNLOAD_STATUS_SUCCESSFUL){
			JSONObject json = new JSONObject();
			try {
				json.put("APKPath", FileName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mOnMyCallBack.onReceive(TAG_YES, CODE_DONE , json);
		}else if(ret == DOWNLOAD_STATUS_NONE){
			SuperTools.getInstance().showErrorDialog(TextUtil.getKey("Net") ,TextUtil.getKey("Net_CallManager_ErrorNetD")+" Error:"+mCode);
		}else if(ret == DOWNLOAD_STATUS_FAILURE_IO){
			SuperTools.getInstance().showErrorDialog(TextUtil.getKey("Net") ,TextUtil.getKey("Net_CallManager_ErrorNetRW")+" Error:"+mCode);
		}else if(ret == DOWNLOAD_STATUS_FAILURE_NET){
			SuperTools.getInstance().showErrorDialog(TextUtil.getKey("Net") ,TextUtil.getKey("Net_CallManager_ErrorNet")+" Error:"+mCode);
		}
		
		//结束计时
		isEndTimer = true;
	}
	
	/**
	 * 下载文件
	 * 
	 * @return -1读写失败，-2网络错误,0下载失败 1，下载成功
	 */
	private int downloadFile(){
		
		// length is the share of overall progress still left, and temp the share already done.
		// Example: a total of 100 and percent 0.4 give length 60; halfway through the file percent
		// becomes 0.4 + (0.5 × 60) / 100 = 0.7, and at the end 1.0.
		float length = ResManager.mImageTotalLength * (1.0f - ResManager.mCountPercent);
		float temp = ResManager.mCountPercent; //计数
		
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			byte data[] = new byte[2048];
			int readByte = -1;
			int tempLen = 0;
			
			HttpGet getMethod = new HttpGet(mAPKUrl);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(getMethod);
		
			long nCountLength = response.getEntity().getContentLength();
			
			//状态码的处理
			int code =  response.getStatusLine().getStatusCode();
			// A non-200 reply returns before any local file is created.
			if(code != HttpStatus.SC_OK){
				mCode = code;
				return DOWNLOAD_STATUS_NONE;
			}
			
			inStream = response.getEntity().getContent();
			
			// A leftover file is removed and a new empty one is created, with any missing parent
			// directories made first.
			File file = new File(FileName);
			if(file.exists()){
				file.delete();
			}
			// 创建父目录
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
			
			fs = new FileOutputStream(file);
				

			while (true) {
				
				// Only a failed read maps to a network error; a failing write or flush below
				// escapes to the outer catch and returns DOWNLOAD_STATUS_FAILURE_IO.
				try{
					readByte = inStream.read(data);
					tempLen += readByte;
					
					trunkSize += readByte;
					
					if(isChange){
						//测算每秒数率
						isChange = false;
						lastSpeed = trunkSize / 1024;
						trunkSize = 0;
					}
				
					ResManager.mCountPercent = temp + (((float)tempLen / (float)nCountLength)*length)/ResManager.mImageTotalLength;
					
					String content = TextUtil.getKey("Net_DownloadApk")+":"+mNewNewestVersion+".apk";
					
					mOnMyCallBack.onReceive(content ,CODE_PROGRESS ,null);
					
				}catch (IOException e) {
					//出现网络错误
					try {
						throw new NetworkErrorException(e);
					} catch (NetworkErrorException e1) {
						e1.printStackTrace();
						L.d("download:" + e1.getMessage());
						fs.close();
						return DOWNLOAD_STATUS_FAILURE_NET;
					}
				}
				
				// read returns -1 at the end of the stream, which writes nothing, flushes, and
				// leaves the loop.
				if (readByte > 0) {
					fs.write(data, 0, readByte);
				}
				fs.flush();
				if (readByte == -1)
					break;
			}
			
			fs.close();
			fs = null;
			inStream.close();
			
		} catch (ClientProtocolException e) {
			L.d("download:" + e.getMessage());
			return DOWNLOAD_STATUS_FAILURE_NET;
		} catch (IOException e) {
			L.d("download:" + e.getMessage());
			return DOWNLOAD_STATUS_FAILURE_IO;
		}
		
		
		return DOWNLOAD_STATUS_SUCCESSFUL;
	}
	
	//断点续传
	private int DownloadForBreakpointContinuingly(){
		// If the probe request fails, fileFullSize and code stay 0 and -1, and that 0 is then used
		// as the end of the range.
		long fileFullSize = 0;
		int code =  -1;
		
		try{
			// This first request is a plain GET used only for its Content-Length and status; its
			// connection manager is shut down without reading the body.
			HttpGet getMethod = new HttpGet(mAPKUrl);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(getMethod);
			fileFullSize = response.getEntity().getContentLength();
			//状态码的处理
			code =  response.getStatusLine().getStatusCode();
			client.getConnectionManager().shutdown();
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		L.d("======code:"+code);
		mCode = code;
		
		L.d("=====mFileCurLength:"+mFileCurLength+"   fileFullSize:"+fileFullSize);
		// A file already as long as the server reports counts as complete, and nothing is
		// downloaded.
		if(mFileCurLength == fileFullSize)
			return DOWNLOAD_STATUS_SUCCESSFUL;
		
		long startPos = mFileCurLength;
		URL url = null;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			url = new URL(mAPKUrl);
			L.d("======mAPKUrl:"+mAPKUrl);
			try {
				conn = (HttpURLConnection) url.openConnection();
				// The Range header asks for bytes from the current file length up to the reported
				// size, e.g. a 4,000,000-byte file against 10,000,000 sends
				// bytes=4000000-10000000.
				conn.setRequestProperty("User-Agent", "NetFox");
				// 断点续传时的规定-设置下载的开始位置
				conn.setRequestProperty("Range", "bytes=" + startPos + "-"+ fileFullSize);

				// 读取字符-
				inputStream = conn.getInputStream();
			} catch (IOException e) {
				L.d("download2:" + e.getMessage());
				return DOWNLOAD_STATUS_FAILURE_IO;
			}

		} catch (MalformedURLException e) {
			L.d("download2:" + e.getMessage());
			// A malformed URL returns DOWNLOAD_STATUS_NONE, so run's dialog shows the probe's
			// status code.
			return DOWNLOAD_STATUS_NONE;
		}
		
		try {
			// ----写到文件
			

			RandomAccessFile randomAccessFile = new RandomAccessFile(FileName,"rw");
			// Any reply other than 206 is treated as the whole file: the local file is truncated
			// and written from offset 0.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				// 服务器没有按Range返回，收到的是整个文件，从头写
				startPos = 0;
				randomAccessFile.setLength(0);
			}
			randomAccessFile.seek(startPos);
			// 用来临时存储下载的数据
			byte[] buffer = new byte[2048];
			// 用来存储每次下载的长度-
			int length = 0;
			// curSize starts at the resume offset, so the displayed total includes the bytes
			// already on disk.
			int curSize = (int)startPos;

			// 循环读取 从输入流中, 并将数据写入到记录随机读写的文件
			while ((length = inputStream.read(buffer, 0, 2048)) > 0) {
				curSize += length;
				
				trunkSize += length;
				if(isChange){
					//测算每秒数率
					isChange = false;
					lastSpeed = trunkSize / 1024;
					trunkSize = 0;
				}
				
				
				// Integer division floors both figures to whole megabytes, e.g. 5,500,000 bytes
				// shows as 5MB.
				String content = "当前更新APK版本:"+ mNewNewestVersion +" 已下载  " + curSize / 1024 /1024 + "MB / " + fileFullSize / 1024 /1024 + "MB  "+lastSpeed+"KB/s";
				
				mOnMyCallBack.onReceive(content ,CODE_PROGRESS ,null);
				// 从缓冲区写入到文件
				randomAccessFile.write(buffer, 0, length);
			}
			randomAccessFile.close();
			inputStream.close();
			
		} catch (IOException e) {
			L.d("download2:" + e.getMessage());
			return DOWNLOAD_STATUS_FAILURE_IO;
		}
		
		return DOWNLOAD_STATUS_SUCCESSFUL;
	}
	
	
	/**
	 * Starts a thread that sets isChange every 500 ms until run sets isEndTimer, so the loops
	 * recompute lastSpeed about twice a second; each call to run starts one such thread.
	 */
	private void startTimer(){
		//线程
		new Thread(new Runnable(){
			public void run(){
				//一直做下去。。
				try {
					while(isEndTimer != true){
						isChange = true;
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Returns the file length in bytes, or -1 when the file does not exist.
	 */
	public long isExistFile(String fileName){
		File f=new File(fileName);
		if(!f.exists()){
		    return -1;
		}
		
		return f.length();
	}
}
