/*
 * Stand-in for the Umeng analytics client (com.umeng.analytics.MobclickAgent), with only the calls
 * the screens make. The served Umeng jars fail JVM bytecode verification under Robolectric
 * ("Expecting a stackmap frame"), so they cannot be put on the class path; this stand-in sends no
 * statistics anywhere, which is what the app's jobs need from it (nothing reads them back).
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/** Start of a screen's session: nothing is recorded. */
	public static void onResume(Context context) {
	}

	/** End of a screen's session: nothing is recorded. */
	public static void onPause(Context context) {
	}

	/** Called before the app kills its process: there is nothing to flush. */
	public static void onKillProcess(Context context) {
	}
}
