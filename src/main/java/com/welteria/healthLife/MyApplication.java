/*
 * Application subclass that initializes xUtils when the process starts and holds static flags and
 * strings shared across the whole process; they reset only when the process restarts.
 */
package com.welteria.healthLife;

import android.app.Application;

import org.xutils.x;

public class MyApplication extends Application {
	public static boolean isHide = false;
	public static boolean isPop = false;
	public static boolean isSign = false;
	public static String code;
	public static String codeUrl;
	public static String sn;
	public static boolean isSubstituteOrder = false;
	public static boolean isRecharge = false;
	public static String WX_APPID;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any x.http() or x.image() call, such as those in the adapters.
		x.Ext.init(this);
	}

}
