/*
 * Downloads a zipped native library when the JSON asks for it and installs it into the system
 * path, then finishes by passing the original JSON back to the callback with CODE_DONE. The
 * constructor reads the URL and version and derives a temp path. run checks needUpdate_lib,
 * downloads the zip to that path, and extracts its first entry through a _tp file that is renamed
 * into place, recording the version only when extraction succeeds. Meanwhile a static timer thread
 * started by setTimer sends the current message with loading dots every 400 ms until
 * setTimer(false) renames it to "Over".
 */
package proj.unions.resource;

import android.accounts.NetworkErrorException;
import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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

public class DownloadGameLib implements Runnable,RMConstDefine {
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	private String mSOUrl = null;
	private String mSoTempPath = null;
	private String mSoPath = null;
	/**
	 * Stays -1 unless newestVersion_lib is present; it is written to the local file
	 * clientVersion_lib after a successful unzip.
	 */
	private int mNewestVersion_lib = -1;
	
	private long lastSpeed = 0;
	private long trunkSize = 0;
	private boolean isChange = false;
	private boolean isEndTimer = false;
	private int mCode = -1;
	
	private int mNeedDownloadCount= -1;
	private int mCountFile = -1;
	private JSONObject mJson = null;
	
	// 下载状态
	private static final int DOWNLOAD_STATUS_NONE = 0; // 未决状态
	private static final int DOWNLOAD_STATUS_SUCCESSFUL = 1; // 成功
	private static final int DOWNLOAD_STATUS_FAILURE_IO = -1; // 读写失败
	private static final int DOWNLOAD_STATUS_FAILURE_NET = -2; // 网络错误
	
	/**
	 * Static, so the timer thread and its message are shared by every instance; setTimer from one
	 * instance changes or stops a thread that another started.
	 */
	private static Thread mTimerThread = null;
	private static String mTimerString = null;
	
	public DownloadGameLib(Activity _activity ,OnMyCallBack _callBack ,JSONObject _json){
		mActivity = _activity;
		mOnMyCallBack = _callBack;
		mJson = _json;
		
		try {
			// soUrl is effectively required: without it mSOUrl stays null and the substring call
			// below throws a NullPointerException.
			mSOUrl = _json.getString("soUrl");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		lastSpeed = 0;
		trunkSize = 0;
		isChange = false;
		isEndTimer = false;
		try {
			mNewestVersion_lib = mJson.getInt("newestVersion_lib");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//下载文件的路径
		String fileName = mSOUrl.substring(mSOUrl.lastIndexOf("/")+1);
		
		// The temp file takes the URL's last path segment, e.g. a URL ending in /libs/game.zip
		// gives game.zip in the download directory.
		mSoTempPath = SuperTools.getInstance().getDownloadLibPath()+fileName;
		mSoPath = SuperTools.getInstance().getSystemPath();
	}
	
	/**
	 * Needs both an activity and a callback; when only the activity is missing, the callback
	 * receives "error" and nothing runs.
	 */
	@Override
	public void run() {
		if(mActivity == null || mOnMyCallBack == null){
			if(mOnMyCallBack != null){
				mOnMyCallBack.onReceive("error", 0 ,null);
			}
			return;
		}
		//判断是否进入更新
		if(check() == true){
			//进入下载流程
			String content = TextUtil.getKey("Net_DownloadLib")+":"+mNewestVersion_lib+".lib";
			// The first call starts the timer thread; the later call only swaps the message it
			// shows.
			setTimer(true , content);
			//Download相应的SO库
			downloadFile(mSOUrl , mSoTempPath);
			
			//解压
			setTimer(true , TextUtil.getKey("Net_UnZipLib"));
			L.d("开始解压lib文件");
			// Extraction runs whatever downloadFile returned; if no readable zip exists, unzipFile
			// returns false, the temp file and the version record are left alone, and only a log
			// line follows.
			if(unzipFile(mSoTempPath , mSoPath)){
				//删除tmp文件
				SuperTools.deleteFile(new File(mSoTempPath));
				//记录版本号
				SuperTools.getInstance().writeLocalFile("clientVersion_lib", ""+mNewestVersion_lib);
				L.d("解压lib成功");
			}else{
				L.d("解压lib失败");
			}
		}
		// The message is set to empty before stopping, so the thread's last tick, if any, sends an
		// empty string without dots.
		setTimer(false ,"");
		
		isEndTimer = true;
		// CODE_DONE is sent on every path past the null check, including skipped updates and
		// failed unzips.
		mOnMyCallBack.onReceive(TAG_YES, CODE_DONE ,mJson);
	}
	
	/**
	 * A missing or non-boolean needUpdate_lib counts as no update.
	 */
	private boolean check(){
		boolean isUpdate = false;
		try {
			isUpdate = mJson.getBoolean("needUpdate_lib");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isUpdate;
	}
	
	
	/**
	 * 下载文件
	 * 
	 * @param urlStr
	 * @return -1读写失败，-2网络错误,0下载失败 1，下载成功
	 */
	private int downloadFile(String urlStr, String fileName){
		//根据文件的实际数量 增加计量单位
		float length = ResManager.mImageTotalLength * 0.15f;
		// length is a fixed 15% of the overall total, added on top of the percent at the start.
		// Example: a total of 100 and percent 0.8 give 0.8 + (0.5 × 15) / 100 = 0.875 halfway and
		// 0.95 at the end.
		float temp = ResManager.mCountPercent; //计数
		
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			byte data[] = new byte[2048];
			int readByte = 0;
			int tempLen = 0;
			
			HttpGet getMethod = new HttpGet(urlStr);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(getMethod);
		
			long nCountLength = response.getEntity().getContentLength();
			
			//状态码的处理
			int code =  response.getStatusLine().getStatusCode();
			// A non-200 reply records its status in mCode and returns before any local file is
			// created.
			if(code != HttpStatus.SC_OK){
				mCode = code;
				return DOWNLOAD_STATUS_NONE;
			}
			
			inStream = response.getEntity().getContent();
			
			File file = new File(fileName);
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
				
				// A failed read closes the output and returns DOWNLOAD_STATUS_FAILURE_NET; a
				// failed write or flush reaches the outer catch as DOWNLOAD_STATUS_FAILURE_IO.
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
					
				}catch (IOException e) {
					//出现网络错误
					try {
						throw new NetworkErrorException(e);
					} catch (NetworkErrorException e1) {
						e1.printStackTrace();
						fs.close();
						return DOWNLOAD_STATUS_FAILURE_NET;
					}
				}
				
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
	
	
	/**
	 * Extracts only the first entry of the archive. targetPath is joined to the entry name without
	 * a separator, so it is expected to end with one. Returns true once the data is written and
	 * the rename attempted; any failure to open, read or create a file returns false.
	 */
	public static boolean unzipFile(String zipFileName, String targetPath) {
		try {
			FileInputStream inStream = new FileInputStream(zipFileName); // 文件输入流
			try {
				ZipInputStream inZip = new ZipInputStream(inStream); // 压缩文件输入流
				ZipEntry zipEntry = inZip.getNextEntry(); // 实体
				String targetFileName = targetPath + zipEntry.getName();
				String TargetFileName_tp = targetPath + zipEntry.getName()+ "_tp";
				// Rejects entry names that resolve outside the target directory, e.g. "../x.so",
				// before anything is written.
				if (!isInsideDir(targetPath, targetFileName) || !isInsideDir(targetPath, TargetFileName_tp)) {
					L.d("unzip: invalid entry name " + zipEntry.getName());
					inZip.close();
					return false;
				}
	
				// Data goes to a _tp file first and is renamed to the final name only after the
				// whole entry has been copied, so this method never leaves a partial copy under
				// the final name.
				File tempFile = new File(TargetFileName_tp);
				if (tempFile.exists())
					tempFile.delete();
	
				byte[] buffer = new byte[1024 * 10];
	
				try {
					FileOutputStream outStream = new FileOutputStream(TargetFileName_tp); // 文件输出流
					int len;
					while (true) {
						len = inZip.read(buffer); // 将字节读入到数组中
						if (len != -1) {
							outStream.write(buffer, 0, len); // 将数组中的数据写入文件
							outStream.flush();
						} else {
							break;
						}
					}
					outStream.close();
	
					File oldf = new File(TargetFileName_tp);
					File newf = new File(targetFileName);
					oldf.renameTo(newf);
					inZip.close();
	
					return true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Takes the directory of prefix + "x", so a prefix that ends in a separator means that
	 * directory itself, with "." used when there is no parent. Both paths are canonicalised and
	 * the directory gets a trailing separator, e.g. prefix /a/b/ gives /a/b/, so /a/b/../c.so
	 * (canonical /a/c.so) and /a/bc.so both fail.
	 */
	private static boolean isInsideDir(String prefix, String target) throws IOException {
		File dir = new File(prefix + "x").getParentFile();
		if (dir == null) {
			dir = new File(".");
		}
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return new File(target).getCanonicalPath().startsWith(dirPath);
	}
	
	/**
	 * Sets isChange every 400 ms until isEndTimer becomes true, which run does at the end.
	 */
	private void startTimer(){
		//线程
		new Thread(new Runnable(){
			public void run(){
				//一直做下去。。
				try {
					while(isEndTimer != true){
						isChange = true;
						Thread.sleep(400);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Stores the message for the timer thread to read, creates that thread on first use, and
	 * either starts it or stops it.
	 */
	private void setTimer(boolean _isOpen , String _content){
		//执行提示中的内容
		mTimerString = _content;
		
		if(mTimerThread == null){
			mTimerThread = new Thread(new Runnable(){
				public void run(){
					// The name is checked before each sleep and send, so one more message can go
					// out after setTimer(false) renames the thread.
					while(Thread.currentThread().getName().equals("Over") == false){
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
				        	e.printStackTrace();
				        }
						
						String ret = mTimerString;
						
						// Dots are appended only to non-empty messages.
						if(mTimerString.equals("") == false){
							ret = ret + SuperTools.getInstance().getLoadingDots(false);
						}
						mOnMyCallBack.onReceive(ret ,CODE_PROGRESS ,null);
					}
					
					L.d("===== end DownloadGameLib Timer");
				}
			});
		}
	        	
		// getLoadingDots gets true here and false on each tick; the thread is started only when it
		// is not already running, because starting a live thread again throws
		// IllegalThreadStateException.
		if(_isOpen && mTimerThread != null){
			SuperTools.getInstance().getLoadingDots(true);
			if(!mTimerThread.isAlive()){
				mTimerThread.start();
			}
		}
		
		if(!_isOpen && mTimerThread != null){
			//直接关闭线程
			mTimerThread.setName("Over");
			// Clearing the reference makes the next setTimer(true) build a new thread instead of
			// reusing the stopped one.
			mTimerThread = null;
		}
	}
}
