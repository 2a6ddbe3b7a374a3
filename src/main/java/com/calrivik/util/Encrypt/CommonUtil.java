/*
 * Static Android helpers that each stand alone. They determine screen orientation, test for null
 * or blank strings, show a short toast, print to standard output and test for null.
 */
package com.calrivik.util.Encrypt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

public class CommonUtil {

	public static int getScreenOrientation(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Reads the resource configuration, then falls back to comparing display width against
		// height, e.g. 1080x1920 gives portrait.
		int orient = Configuration.ORIENTATION_UNDEFINED;
		// orient starts as undefined, so this branch always runs, and the display comparison runs
		// only when the resource configuration also reports undefined.
		if (orient == Configuration.ORIENTATION_UNDEFINED) {
			Configuration config = context.getResources().getConfiguration();
			orient = config.orientation;
			if (orient == Configuration.ORIENTATION_UNDEFINED) {
				if (display.getWidth() == display.getHeight()) {
					orient = Configuration.ORIENTATION_SQUARE;
				} else {
					if (display.getWidth() < display.getHeight()) {
						orient = Configuration.ORIENTATION_PORTRAIT;
					} else {
						orient = Configuration.ORIENTATION_LANDSCAPE;
					}
				}
			}
		}
		return orient;
	}

	@SuppressLint("NewApi")
	public static boolean isNullOrEmptyString(Object object) {
		if (object == null) {
			return true;
		}
		if (object instanceof String) {
			return ((String) object).trim().isEmpty();
		} else {
			return false;
		}
	}

	/**
	 * Shows the text for Toast.LENGTH_SHORT; the context must be able to show a toast.
	 */
	public static void ToastShow(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void System(String info) {
		System.out.println(info);
	}

	public static boolean ObjectIsNull(Object obj) {
		if (obj == null) {
			return true;
		}
		return false;
	}
}
