/*
 * Sends messages to Android's error log under one fixed tag.
 */
package com.elrivio.anekdot.util;

import android.util.Log;

public class L {

    private static final String TAG = "####";

	public static void e(String msg) {
			Log.e(TAG, msg);
	}

}
