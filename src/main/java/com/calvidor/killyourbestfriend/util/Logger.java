/*
 * Sends a debug line under MainActivity.logTag, the tag that showError also uses.
 */
package com.calvidor.killyourbestfriend.util;

import android.util.Log;

import com.calvidor.killyourbestfriend.MainActivity;

public final class Logger {

	public static void log(String message) {
		Log.d(MainActivity.logTag, message);
	}
}
