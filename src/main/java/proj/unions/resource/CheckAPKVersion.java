/*
 * Checks a server manifest for a newer APK and tells the caller whether to continue or shows an
 * update dialog. run() calls check() only when both the activity and the callback are set. check()
 * deletes an earlier downloaded APK and fetches the manifest with an HTTP GET. parse() turns the
 * attributes of the update and file tags into a JSON object, and compare() either reports TAG_YES
 * with CODE_GO_ON or shows an update dialog on the UI thread. A network failure, a non-200 status
 * or a parse failure shows an error dialog and does not call the callback.
 */
package proj.unions.resource;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import proj.unions.game.ThirdPay;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.OnMyClickedListener;
import com.calrivik.util.Text.PropertiesData;
import proj.unions.general.SCDialog;
import proj.unions.general.SuperTools;
import com.calrivik.util.Text.TextUtil;

//////////////////////////////////////////////////
//版本更新检查
//////////////////////////////////////////////////
public class CheckAPKVersion implements Runnable, RMConstDefine 
{
	/**
	 * Holds the download link from the last parsed manifest, which the dialog's button handler
	 * reads; the local url in check() shadows it.
	 */
	public static String url = "";
	private Activity mActivity = null;
	private OnMyCallBack mOnMyCallBack = null;
	
	public CheckAPKVersion(Activity activity, OnMyCallBack callback)
	{
		mActivity = activity;
		mOnMyCallBack = callback;
	}
	
	@Override
	public void run()
	{
		// check() and compare() need the activity for the UI thread and the dialog. With no
		// activity but a callback, the caller gets "error", code 0 and no data.
		if (mActivity != null && mOnMyCallBack != null)
		{
			check();
		}
		else if (mOnMyCallBack != null)
		{
			mOnMyCallBack.onReceive("error", 0, null);
		}
	}
	
	private void check()
	{
		//删除以前下载的APK安装包
		String oldAPK = SuperTools.getInstance().getInstallAPKPath() + Integer.valueOf(SuperTools.getInstance().getVersionCode()) + ".apk";
		// The file name comes from the running version code, e.g. version 12 gives the install
		// path plus "12.apk". Integer.valueOf throws if the version code is not numeric.
		SuperTools.getInstance().deleteFile(oldAPK);
		
		String address = PropertiesData.getInstance().getString("HOST_URL");
		String versionCode = SuperTools.getInstance().getVersionCode();
		String unionId = PropertiesData.getInstance().getString("UNION_ID");
		// The CHECK_APK_URL template is filled with the host, the version code and the union id,
		// in that order.
		String url = PropertiesData.getInstance().getString("CHECK_APK_URL", address, versionCode, unionId);
		
		// Stays -1 when the request throws before any status arrives, so the error dialog then
		// shows "Error:-1".
		int code = -1;
		try
		{
			HttpGet getMethod = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(getMethod);
			code = response.getStatusLine().getStatusCode();
			
			if (code == HttpStatus.SC_OK)
			{
				InputStream is = response.getEntity().getContent();
				try
				{
					parse(is);
					httpClient.getConnectionManager().shutdown();
					// Returning here skips the error dialog. A parse failure falls through to it
					// with code 200.
					return;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// Reached on non-200 statuses, network exceptions and parse failures.
		SuperTools.getInstance().showErrorDialog(TextUtil.getKey("Net"), TextUtil.getKey("Net_CallManager_ErrorNet") + " Error:" + code);
	}
	
	private void parse(InputStream is) throws Exception
	{
		// Reads the whole body into memory in 1 KB chunks before parsing.
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();  
		while (true)
		{  
			int count = is.read(buffer);  
			if (count == -1) 
			{
				break; 
			}
			
			bos.write(buffer, 0, count);  
		}

		buffer = bos.toByteArray();
		
		// 将XML数据解析为JSON
		ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
		XmlPullParser parser = Xml.newPullParser();
		
		JSONObject json = new JSONObject();
		parser.setInput(bis, "UTF-8");
		int eventType = parser.getEventType();  
		// Only START_TAG events are acted on; text and end tags are passed over.
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)  
			{  
				case XmlPullParser.START_TAG:  
					if(parser.getName().equals("update"))
					{
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; ++i)
						{
							String key = parser.getAttributeName(i);
							// Values are trimmed before conversion. A non-numeric version makes
							// Integer.valueOf throw, which ends parsing. Boolean.valueOf yields
							// true only for "true", in any case.
							String value = parser.getAttributeValue(i).trim();
							if(key.equals("newestVersion"))
							{
								json.put("newestVersion", Integer.valueOf(value));
							}
							else if(key.equals("clientVersion"))
							{
								json.put("clientVersion", Integer.valueOf(value));
							}
							else if(key.equals("isUpdate"))
							{
								json.put("isUpdate", Boolean.valueOf(value));
							}
						}
					}
					else if(parser.getName().equals("file"))
					{
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; ++i)
						{
							String key = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i).trim();
							if(key.equals("type"))
							{
								if(value.equals("apk"))
								{
									
								}
								else if (value.equals("lib"))
								{
									
								}
								else if (value.equals("res"))
								{
									
								}
							}
							else if (key.equals("url"))
							{
								// With several file tags, each put overwrites the last, so the
								// final tag's url is kept.
								json.put("apkUrl", value);
							}
							else if (key.equals("dmp"))
							{
								
							}
							else if (key.equals("ver"))
							{
								
							}
						}
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					break;
			}
			eventType = parser.next(); 
		} 
		
		compare(json);
	}
	
	private void compare(final JSONObject json)
	{
		try
		{
			// Without a link or an update flag there is nothing to offer, so the caller is told to
			// go on.
			if(json.isNull("apkUrl") || json.isNull("isUpdate"))
			{
				mOnMyCallBack.onReceive(TAG_YES, CODE_GO_ON, json);
			}
			else
			{
				int clientVersion = Integer.valueOf(SuperTools.getInstance().getVersionCode());
				// If newestVersion is missing, getInt throws and the catch below only logs it, so
				// the callback is never called.
				int newestVersion = json.getInt("newestVersion");
				boolean needUpdate = json.getBoolean("isUpdate");
				url = json.getString("apkUrl");
				
				// For example, client 12 and newest 13 with isUpdate true shows the dialog.
				// isUpdate false, or client 13, goes on instead.
				if(clientVersion < newestVersion && needUpdate)
				{
					// The dialog is built on the UI thread because run() may be running on any
					// thread.
					mActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							String tips = TextUtil.getKey("NET_UPDATVERSION");
							if("91173".equals("91173"))
							{
								tips = TextUtil.getKey("NET_GUIDE_UPDATE");
							}
							SCDialog dialog = SCDialog.create(mActivity, TextUtil.getKey("NET_UPDATE_TIPS"), tips, TextUtil.getKey("NET_COMFIRM"), "", new OnMyClickedListener()
							{
								@Override
								public void onPositive(JSONObject data)
								{
								}

								@Override
								public void onNegative(JSONObject data)
								{
									if("91173".equals("91173"))
									{
										// Opens the link stored in the static url above.
										ThirdPay.create().openUrl(url);
									}
									else
									{
										mOnMyCallBack.onReceive(TAG_YES, CODE_DONE, json);
									}
								}
							});
							dialog.show();
						}
					});
				}
				else
				{
					mOnMyCallBack.onReceive(TAG_YES, CODE_GO_ON, json);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
