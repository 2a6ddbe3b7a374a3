/*
 * Process-wide holder for the current Activity and the chosen payment channel, with a reader for
 * an asset properties file. Callers register activities through setCurActivity. PropertiesData and
 * TextUtil then open their assets through getCurActivity, so an activity must be set before either
 * is first created.
 */
package com.calrivik.util;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SuperTool {
	private static SuperTool mSuperTool = null;

	private List<WeakReference<Activity>> mActivityLists = new ArrayList<WeakReference<Activity>>();
	private Activity mActivity = null;

	/**
	 * Lazily creates the shared instance; the constructor is public, so separate instances can
	 * still be made.
	 */
	public static SuperTool getInstance() {
		if (mSuperTool == null) {
			mSuperTool = new SuperTool();
		}
		return mSuperTool;
	}

	/**
	 * Null until setPayType is called.
	 */
	private Constant.chargeType payType;

	public SuperTool() {

	}

	public Constant.chargeType getPayType() {
		return payType;
	}

	public void setPayType(Constant.chargeType _payType) {
		payType = _payType;
	}

	/**
	 * Reloads YZproperty.properties from assets on every call. Returns the value for key, or null
	 * when the key is absent or loading fails.
	 */
	public static String getProperties(Context context, String key) {
		String value = null;
		Properties properties = new Properties();
		try {
			InputStream is = context.getAssets().open("YZproperty.properties");
			properties.load(is);
			is.close();
			value = properties.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Records the latest activity and keeps each distinct instance once, weakly, so that a
	 * destroyed activity can be freed.
	 */
	public void setCurActivity(Activity activity) {
		mActivity = activity;
		if (!isExistActivity(activity)) {
			mActivityLists.add(new WeakReference<Activity>(activity));
		}
	}

	/**
	 * Compares by identity. A cleared reference yields null, so it never matches a live activity,
	 * and it stays in the list.
	 */
	private boolean isExistActivity(Activity activity) {
		boolean isExist = false;

		for (int i = 0; i < mActivityLists.size(); i++) {
			if (activity == mActivityLists.get(i).get()) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * Returns the last activity given to setCurActivity, held strongly, or null if none has been
	 * set.
	 */
	public Activity getCurActivity() {
		return mActivity;
	}
}
