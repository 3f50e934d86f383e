/*
 * Provides process-wide static helpers: send string messages to methods on a Unity GameObject
 * through UnityPlayer, log under one tag only while isDebug is true, and show long toasts. Nested
 * classes hold the Unity method names and the integer codes for platforms and sharing that callers
 * pass as message payloads. The static flags are shared by all callers, and MainApplication sets
 * isOpenObb at startup.
 */
package com.branefen.Util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class SDKUtil {

	public static void sendMsgToUnity(String methodName, String msg)
	{
		// The target object is read from the mutable unityObjName each time, so changing that
		// field redirects every two-argument send.
		UnityPlayer.UnitySendMessage(unityObjName, methodName, msg);
	}
	public static void sendMsgToUnity(String gameObjectName, String methodName, String msg)
	{
		UnityPlayer.UnitySendMessage(gameObjectName, methodName, msg);
	}

	public static void logDebug(String msg){
		// isDebug is checked on every call, so changing it at runtime takes effect at once;
		// MainActivity's informational traces go through logError and appear only while it is
		// true.
		if (isDebug){
			Log.d(TAG, msg);
		}
	}

	public static void logWarning(String msg){
		if (isDebug){
			Log.w(TAG, msg);
		}
	}

	public static void logError(String msg){
		if (isDebug){
			Log.e(TAG, msg);
		}
	}
	
	public static void showToast(final Context context, final String msg) {
		// Toast.makeText needs a thread with a Looper, such as the UI thread used by the callers
		// in MainActivity.
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * These strings must match method names on the Unity GameObject that receives the message, or
	 * the message will not reach a handler.
	 */
	public class UnityCallBackFunName {

		public static final String LOGINCALLBACK = "LoginCallBack";  
		public static final String PAYSUCCESSCALLBACK = "PaySuccessCallBack";
		public static final String PAYFAILEDCALLBACK = "PayFailedCallBack";
		public static final String SHOWFPSCALLBACK = "ShowFPSCallBack";
		public static final String SHOWLOGCALLBACK = "ShowLogCallBack";
		public static final String SERVERVERSIONCALLBACK = "SetServerVersion";
		public static final String SETPLATFORM = "SetPlatform";
		public static final String SETGOOGLEOBBPATH = "SetGoogleOBBPath";
		public static final String SHARESUCCESSCALLBACK = "ShareSuccess";
        public static final String SHOWISRECHARGECALLBACK = "IsRecharge";
	}

	/**
	 * Codes are sent to Unity as decimal strings; MainActivity sends IRIS.
	 */
	public class PlatformType {
		public static final int ALI = 1;
		public static final int QIHU = 2;
		public static final int BAIDU = 3; 
		public static final int TENCENT = 4; 
		public static final int XIAOMI = 5;
		public static final int VIVO = 6;
		public static final int OPPO = 7;
		public static final int HUAWEI = 8;
		public static final int IOS = 9;
		public static final int IRIS = 10;
		public static final int CMN = 11;
		public static final int OFFICIAL = 12;
		public static final int LytoEditor = 13;
        public static final int FunRock = 14;
	}

	public class SharePlatform {
		public static final int ShareWechat = 1;
		public static final int ShareWechatMoments = 2;
		public static final int ShareSinaWeibo = 3;
		public static final int ShareQQ = 4;
		public static final int ShareQZone = 5; 
	}
	/**
	 * Default receiving GameObject for the two-argument sendMsgToUnity.
	 */
	public static String unityObjName = "SDKMgr";
	
	public static boolean isDebug = true;
	/**
	 * Overwritten in MainApplication.onCreate from the manifest meta-data.
	 */
	public static boolean isOpenObb = false;
	public static final String TAG = "GameSDK";
}
