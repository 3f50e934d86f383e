/*
 * Runs a Unity player activity that, on creation, asks for storage permissions on API 23 and
 * above, switches to fullscreen with short-edge cutout layout on API 28 and above, runs screen
 * adaptation and sends platform and logging flags to Unity. Every forwarded callback first calls
 * the superclass and then passes the event to one optional listener. A refused permission leads
 * either to a toast or to a non-cancelable dialog that opens the app settings page. Returning from
 * that page rechecks both permissions and shows the dialog again until both are granted. Static
 * fields keep the latest created instance so that static helpers can use it.
 */
package com.branefen.AndroidImp;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import com.branefen.Util.SDKUtil;
import com.branefen.Util.SDKUtil.PlatformType;
import com.branefen.Util.SDKUtil.UnityCallBackFunName;
import com.branefen.Util.ScreenAdaptation;
import com.google.android.vending.expansion.downloader.Helpers;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Assigned in onCreate, and MonitorBatteryMsg dereferences it, so that static method needs
     * onCreate to have run first or it throws a NullPointerException.
     */
    private static MainActivity activity;
    /**
     * The cast in onCreate throws ClassCastException unless the running Application is a
     * MainApplication.
     */
    private static MainApplication application;
    /**
     * Request codes that tell the permission-dialog result apart from the return from the settings
     * screen in the two result callbacks.
     */
    private static int PermissionRequestCode = 9999;
    private static int SkipToSettingCode = 8888;
    /**
     * Holds the latest settings prompt so onActivityResult can dismiss it once both permissions
     * are granted.
     */
    private AlertDialog dialog;
    /**
     * Only one listener is kept; setListener replaces any earlier one, and null stops all
     * forwarding.
     */
    private ActivityListener listener;
    /**
     * Order matters: index 0 is write and index 1 is read, and onRequestPermissionsResult looks
     * only at the first result.
     */
    private String[] permissions = new String[] {
            permission.WRITE_EXTERNAL_STORAGE,
            permission.READ_EXTERNAL_STORAGE
    };

    public void setListener(ActivityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle inState){
        super.onCreate(inState);
        activity = this;
        application = (MainApplication)getApplication();

        //安卓6.0/API23以上处理
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkSelfPermission exists only from API 23, which is why these calls sit inside the
            // version guard.
            int writePermission = checkSelfPermission(permissions[0]);
            int readPermission = checkSelfPermission(permissions[1]);
            if(writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested together even when one is already granted; the
                // answer arrives in onRequestPermissionsResult with PermissionRequestCode.
                startRequestPermission();
            }
        }

        if (Build.VERSION.SDK_INT >= 28)                          //刘海屏适配
        {
            // 全屏显示
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // getAttributes returns the current parameters; the cutout mode takes effect only
            // after setAttributes passes them back to the window.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // 默认为 LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT. 
            // 当刘海屏对称的时候，如果没有显示刘海，将会有黑边。
            layoutParams.layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
        // Runs after the window flags are set, and is posted to the UI thread inside
        // ScreenLiuHaiAdaptation.
        ScreenLiuHaiAdaptation(activity);
        GetPlatform();
        SetOpenLog();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener is told only after the superclass has handled the result, the same order
        // used by every forwarding callback below.
        if(listener != null)
            listener.onActivityResult(requestCode, resultCode, data);
        //从设置页返回后重新检查存储权限
        if(requestCode == SkipToSettingCode) {
            // Guard needed because checkSelfPermission is unavailable below API 23.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            int writePermission = checkSelfPermission(permissions[0]);
            int readPermission = checkSelfPermission(permissions[1]);
            if(writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED)  {
                if(dialog != null && dialog.isShowing())
                    dialog.dismiss();
                SDKUtil.showToast(this, "ready to enter game");
            }else
                showDialogTipUserGoToAppSetting();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        if(listener != null)
            listener.onStart();
    }

    @Override
    public void onRestart(){
        super.onRestart();
        if(listener != null)
            listener.onRestart();
    }


    @Override
    public void onStop(){
        super.onStop();
        if(listener != null)
            listener.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(listener != null)
            listener.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if(listener != null)
            listener.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(listener != null)
            listener.onDestroy();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        if(listener != null)
            listener.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if(listener != null)
            listener.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(listener != null)
            listener.onNewIntent(intent);
    }
    
    /*
     * 获取电量信息
     */
    public static float MonitorBatteryMsg()
    {
        SDKUtil.logError("MonitorBatteryMsg: 获取电池信息");
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast only returns the last
        // battery Intent; nothing stays registered, so no unregister is needed.
        Intent batteryStatus = activity.registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // Missing extras read as 0, so they give 0.0; for example level 45 and scale 100 give 45 /
        // 100 = 0.45, while level 0 also gives 0.0.
        if (level > 0 && scale > 0)
        {
            return (float)level / scale;
        }
        else
        {
            return 0.0f;
        }

    }

    /*
     * 刘海适配
     */
    public static void ScreenLiuHaiAdaptation(final Activity activity)
    {
        SDKUtil.logError("刘海适配");
        // Posting to the UI thread lets callers on other threads, such as Unity's, trigger the
        // adaptation, which then runs asynchronously.
        activity.runOnUiThread(new Runnable() {
            public void run()
            {
            	ScreenAdaptation.StartScreenAdapation(activity);
            }
        });
    }
    
    /*
     * 获取当前使用的平台
     */
    public static void GetPlatform()
    {
    	// PlatformType.IRIS is 10, so Unity's SetPlatform method on the default object receives
    	// the string "10".
    	SDKUtil.sendMsgToUnity(UnityCallBackFunName.SETPLATFORM, String.valueOf(PlatformType.IRIS));
    }

    /*
     * 是否打开Log
     */
    public static void SetOpenLog()
    {
        // Always sends "true", so Unity logging is switched on for every launch.
        SDKUtil.sendMsgToUnity(UnityCallBackFunName.SHOWLOGCALLBACK, "true");
    }

    /**
     * Describes one expansion file: whether it is the main file (otherwise a patch), its version
     * code and its expected size in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * The annotation only silences API-level checks; the caller must already be on API 23 or
     * above.
     */
    @TargetApi(23)
    private void startRequestPermission()
    {
        requestPermissions(permissions, PermissionRequestCode);
    }

    //用户权限 申请 的回调方法
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PermissionRequestCode) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            // An empty result array is skipped, and only the write permission's result decides
            // whether the user is warned.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //如果没有获取权限,判断是否需要给用户进行提示
                if (shouldShowRequestPermissionRationale(permissions[0]) ) {
                    showDialogTipUserGoToAppSetting();
                } else {
                    SDKUtil.showToast(this, "maybe can't enter game normally without Storge Permission");
                }
            }
        }
    }

    // 提示给用户，打开对应的权限
    private void showDialogTipUserGoToAppSetting() {

        // The new dialog replaces the stored reference, so only the most recent one can be
        // dismissed from onActivityResult.
        dialog = new AlertDialog.Builder(this).setTitle("Warning")
                .setMessage("In order to start the game normally in the new version, please allow \"Dragon's Breath\" to get your storage permissions.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opening settings with SkipToSettingCode makes onActivityResult recheck
                        // the permissions when the user comes back.
                        goToAppSetting();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SDKUtil.showToast(MainActivity.this, "maybe can't enter game normally without Storge Permission");
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package-scheme URI with this app's package name points the settings Intent at this
        // app's details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, SkipToSettingCode);
    }
    
    boolean expansionFilesDelivered(int fileVersion,long fileSize) {
        // Only the main expansion file is checked; the loop returns false at the first file not
        // found with the expected size, and true otherwise.
        for (XAPKFile xf : new XAPKFile[] {new XAPKFile(true, fileVersion, fileSize)}) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain,
                    xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }
}
