/*
 * Loads config.properties from the current activity's assets once, through a lazily created shared
 * instance, and serves its values as strings, booleans, integers or MessageFormat-filled text. The
 * string getters take each raw value's ISO-8859-1 bytes and decode them as UTF-8. Properties.load
 * on a stream reads ISO-8859-1, so this lets the file hold UTF-8 text directly.
 */
package com.calrivik.util.Text;

import android.app.Activity;

import com.calrivik.util.SuperTool;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Properties;

public class PropertiesData {
	private static PropertiesData mPropertiesData = null;
	private Properties properties = null;

	public PropertiesData() {
		Activity activity = SuperTool.getInstance().getCurActivity();

		try {
			// If opening or loading the asset fails, the error is printed and properties stays
			// null, so every later getter throws NullPointerException.
			InputStream is = activity.getAssets().open("config.properties");
			properties = new Properties();
			properties.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static PropertiesData getInstance() {
		if (mPropertiesData == null) {
			mPropertiesData = new PropertiesData();
		}
		return mPropertiesData;
	}

	public boolean getBoolean(String name) {
		// Only "true" in any letter case gives true.
		return Boolean.parseBoolean(getString(name));
	}

	public String getString(String name) {
		String result;
		try {
			// A key absent from the file makes getProperty return null, so getBytes throws
			// NullPointerException; the catch covers only the charset case.
			result = new String(properties.getProperty(name).getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			result = properties.getProperty(name);
		}
		return result;
	}
	
	/**
	 * Static shortcut for getString that creates the shared instance on first use.
	 */
	public static String getKey(String name) {
		String result;
		try {
			result = new String(PropertiesData.getInstance().properties.getProperty(name).getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			result = PropertiesData.getInstance().properties.getProperty(name);
		}
		return result;
	}

	public String getString(String name, Object... args) {
		String result;
		try {
			String str = new String(properties.getProperty(name).getBytes("ISO-8859-1"), "UTF-8");
			// Placeholders follow MessageFormat, e.g. "Hi {0}" with "Ann" gives "Hi Ann"; the
			// fallback branch returns the raw text without formatting.
			result = MessageFormat.format(str, args);
		} catch (UnsupportedEncodingException e) {
			result = properties.getProperty(name);
		}
		return result;
	}

	public Integer getInteger(String name) {
		// Unlike the string getters, this returns null for a missing key and skips re-decoding; a
		// non-numeric value throws NumberFormatException.
		String str = properties.getProperty(name);
		return str == null ? null : Integer.parseInt(str);
	}
}
