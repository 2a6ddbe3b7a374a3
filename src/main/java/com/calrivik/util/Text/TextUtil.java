/*
 * Loads a language properties file from the current activity's assets and serves its texts through
 * the same getters as PropertiesData. The file name comes from the LOCAL_SDK_LANGUAGE entry of
 * config.properties. For that reason, SuperTool must hold an activity and PropertiesData must load
 * before the first getInstance call here.
 */
package com.calrivik.util.Text;

import android.app.Activity;

import com.calrivik.util.SuperTool;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Properties;

public class TextUtil {
	private static TextUtil mTextUtil = null;
	private Properties properties = null;

	public TextUtil() {
		Activity activity = SuperTool.getInstance().getCurActivity();
		try {
			// An absent LOCAL_SDK_LANGUAGE entry throws from PropertiesData.getString; that is not
			// an IOException, so it escapes this constructor.
			String fileName = PropertiesData.getInstance().getString("LOCAL_SDK_LANGUAGE");
			// An empty setting falls back to SDK_ZH; otherwise a setting X opens X.properties.
			if (fileName.equals("")) {
				fileName = "SDK_ZH";
			}
			// A missing asset is caught below, leaving properties null, so every getter then
			// throws NullPointerException.
			InputStream is = activity.getAssets().open(fileName + ".properties");
			properties = new Properties();
			properties.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created once on first use; later changes to the language setting are not picked up.
	 */
	public static TextUtil getInstance() {
		if (mTextUtil == null) {
			mTextUtil = new TextUtil();
		}
		return mTextUtil;
	}

	public boolean getBoolean(String name) {
		// Only "true" in any letter case gives true.
		return Boolean.parseBoolean(getString(name));
	}

	public String getString(String name) {
		String result;
		try {
			// The ISO-8859-1 to UTF-8 step restores UTF-8 text that Properties.load read as
			// ISO-8859-1; a missing key throws NullPointerException at getBytes.
			result = new String(properties.getProperty(name).getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			result = properties.getProperty(name);
		}
		return result;
	}
	
	/**
	 * Static shortcut for getString through the shared instance.
	 */
	public static String getKey(String name) {
		String result;
		try {
			result = new String(TextUtil.getInstance().properties.getProperty(name).getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			result = TextUtil.getInstance().properties.getProperty(name);
		}
		return result;
	}

	public String getString(String name, Object... args) {
		String result;
		try {
			String str = new String(properties.getProperty(name).getBytes("ISO-8859-1"), "UTF-8");
			// Fills {0}, {1} and so on from args, e.g. "{0} left" with 3 gives "3 left".
			result = MessageFormat.format(str, args);
		} catch (UnsupportedEncodingException e) {
			result = properties.getProperty(name);
		}
		return result;
	}

	public Integer getInteger(String name) {
		// Returns null for a missing key and parses without re-decoding; a non-numeric value
		// throws NumberFormatException.
		String str = properties.getProperty(name);
		return str == null ? null : Integer.parseInt(str);
	}
}
