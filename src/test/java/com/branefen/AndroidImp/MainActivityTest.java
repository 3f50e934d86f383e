/*
 * Robolectric tests for MainActivity, MainApplication and SDKUtil, each building a fresh activity
 * with Robolectric and checking its effects through shadows: logged Unity messages, window flags,
 * permission requests, dialogs, toasts, started activities and files on emulated external storage.
 * Messages to Unity are read back from the log under the tag "Unity". Several tests also change
 * state that outlives them, such as SDKUtil's static fields or granted permissions, and the last
 * test restores the statics it changes in a finally block.
 */
package com.branefen.AndroidImp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.branefen.Util.SDKUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Order matters: the request test compares this array element by element with the permissions
     * the activity asked for.
     */
    private static final String[] STORAGE = {
            permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE};
    private static final int[] DENIED = {
            PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    /**
     * Compared exactly with the toast text, so it must match the activity's string character for
     * character.
     */
    private static final String NO_PERMISSION_TOAST =
            "maybe can't enter game normally without Storge Permission";

    private MainApplication app;

    @Before
    public void setUp() {
        // The cast succeeds only if the manifest names MainApplication as the application class.
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Collects, in logging order, the text of every entry logged under the tag "Unity".
     */
    private List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void applicationReadsManifestSettings() throws Exception {
        assertTrue(SDKUtil.isOpenObb);
        assertTrue(app.getBooleanMetaData("isOpenObb"));
        // A string meta-data as a game's manifest would give it, in the Bundle onCreate read.
        Field metaData = MainApplication.class.getDeclaredField("metaData");
        metaData.setAccessible(true);
        ((Bundle) metaData.get(app)).putString("channel", "value_abc");
        assertEquals("abc", app.getStringMetaData("channel"));
    }

    @Test
    public void startTellsUnityPlatformAndLogSwitch() {
        // setup() drives the activity through create, start, resume and visible, so messages sent
        // at start are logged before the assertion runs.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(List.of("SDKMgr.SetPlatform(10)", "SDKMgr.ShowLogCallBack(true)"),
                unityMessages());
    }

    @Test
    public void startGoesFullScreenOverTheNotch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                params.layoutInDisplayCutoutMode);
        // Only these three bits are checked, by masking, so other visibility flags the activity
        // sets do not break the test.
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(hidden,
                activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
    }

    @Test
    public void startAsksForStorageOnlyWhenMissing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9999, request.requestCode);
        assertEquals(List.of(STORAGE), List.of(request.requestedPermissions));

        // Grants persist on the application, so the second activity finds both permissions already
        // held and requests nothing.
        shadowOf(app).grantPermissions(STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    private MainActivity deniedWithRationale() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after setup but before the denial is delivered, so the activity's rationale check
        // for WRITE_EXTERNAL_STORAGE answers true.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(9999, STORAGE, DENIED);
        return activity;
    }

    @Test
    public void deniedWithRationaleShowsDialogLeadingToSettings() {
        MainActivity activity = deniedWithRationale();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // Drains the start-up permission request from the started-activity queue, so the next read
        // below returns the intent the dialog button fires.
        shadowOf(activity).getNextStartedActivityForResult(); // the permission request at start
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8888, started.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        // The package: URI must carry the test application's own package name.
        assertEquals("package:com.branefen.AndroidImp", started.intent.getDataString());

        // A second denial raises a new dialog, and its negative button leads to the toast instead
        // of settings.
        activity.onRequestPermissionsResult(9999, STORAGE, DENIED);
        ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NO_PERMISSION_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedWithoutRationaleOnlyToasts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(9999, STORAGE, DENIED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(NO_PERMISSION_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromSettingsRechecksStorage() {
        MainActivity activity = deniedWithRationale();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

        // With the permission still missing, returning from settings shows a new dialog rather
        // than reusing the first.
        activity.onActivityResult(8888, 0, null);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != first && again.isShowing());

        shadowOf(app).grantPermissions(STORAGE);
        // Once granted, the same return dismisses the open dialog and confirms with a toast.
        activity.onActivityResult(8888, 0, null);
        assertFalse(again.isShowing());
        assertEquals("ready to enter game", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleReachesTheLatestListenerOnly() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<String> calls = new ArrayList<>();
        List<Object> arguments = new ArrayList<>();
        List<String> oldCalls = new ArrayList<>();
        // Setting a second listener replaces the first, so oldCalls must stay empty.
        activity.setListener(recorder(oldCalls, new ArrayList<>()));
        activity.setListener(recorder(calls, arguments));

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        Intent intent = new Intent("again");
        // restart() makes the controller call onRestart, onStart and onResume, which is why all
        // three appear in the expected list.
        controller.pause().stop().restart().resume().configurationChange(config);
        controller.newIntent(intent);
        activity.onActivityResult(1, 2, intent);
        activity.onBackPressed();
        controller.pause().stop().destroy();

        assertEquals(List.of("onPause", "onStop", "onRestart", "onStart", "onResume",
                "onConfigurationChanged", "onNewIntent", "onActivityResult", "onBackPressed",
                "onPause", "onStop", "onDestroy"), calls);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE,
                ((Configuration) arguments.get(0)).orientation);
        // Index 0 is the Configuration; then onNewIntent adds the intent and onActivityResult adds
        // 1, 2 and the intent, five arguments in all. Methods without parameters add nothing.
        assertEquals(List.of(intent, 1, 2, intent), arguments.subList(1, 5));
        assertTrue(oldCalls.isEmpty());

        activity.setListener(null);
        // With the listener cleared, the call must neither reach the recorder nor throw, so the
        // count stays at 12.
        activity.onStart();
        assertEquals(12, calls.size());
    }

    /**
     * A dynamic proxy records each listener call by method name; the proxy gets null args for
     * methods without parameters.
     */
    private ActivityListener recorder(List<String> calls, List<Object> arguments) {
        return (ActivityListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ActivityListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (args != null) {
                        arguments.addAll(List.of(args));
                    }
                    // Returning null fits the listener methods this test calls, whose results are
                    // not used.
                    return null;
                });
    }

    @Test
    public void batteryLevelIsAFractionOrZero() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45);
        app.sendStickyBroadcast(battery);
        // With no scale extra in the sticky broadcast, the level is reported as 0.
        assertEquals(0f, MainActivity.MonitorBatteryMsg(), 0f);

        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_SCALE, 100));
        // With level 45 and scale 100, the fraction is 45 / 100 = 0.45.
        assertEquals(0.45f, MainActivity.MonitorBatteryMsg(), 1e-6f);
    }

    @Test
    public void expansionFileMustHaveExactSize() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The path is the app's OBB folder on external storage, as the expansion check builds it.
        File obbDir = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.branefen.AndroidImp");
        // The name follows main.<version>.<package>.obb, with version 7.
        File obb = new File(obbDir, "main.7.com.branefen.AndroidImp.obb");
        assertFalse(activity.expansionFilesDelivered(7, 5));

        obbDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(new byte[5]);
        }
        // The file holds 5 bytes, so only an expected size of 5 passes.
        assertTrue(activity.expansionFilesDelivered(7, 5));
        assertFalse(activity.expansionFilesDelivered(7, 6));
        // The failed size check leaves the file in place, so the activity's check does not delete
        // it on a mismatch.
        assertTrue(obb.exists());
    }

    @Test
    public void sdkUtilMessagesLogsAndToasts() {
        try {
            // The three-argument form names the object; the two-argument form sends to
            // unityObjName.
            SDKUtil.sendMsgToUnity("Hud", "Show", "x");
            SDKUtil.unityObjName = "Other";
            SDKUtil.sendMsgToUnity("Pay", "ok");
            assertEquals(List.of("Hud.Show(x)", "Other.Pay(ok)"), unityMessages());

            SDKUtil.logDebug("d");
            SDKUtil.logWarning("w");
            SDKUtil.logError("e");
            // With isDebug off, even error logging is suppressed.
            SDKUtil.isDebug = false;
            SDKUtil.logError("hidden");
            List<String> logged = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SDKUtil.TAG)) {
                // item.type is the android.util.Log priority: 3 is DEBUG, 5 is WARN, 6 is ERROR.
                logged.add(item.type + item.msg);
            }
            assertEquals(List.of("3d", "5w", "6e"), logged);

            SDKUtil.showToast(app, "hello");
            assertEquals("hello", ShadowToast.getTextOfLatestToast());
        } finally {
            // Statics outlive the test, so the default values are restored for the other tests,
            // which expect messages sent to SDKMgr.
            SDKUtil.unityObjName = "SDKMgr";
            SDKUtil.isDebug = true;
        }
    }
}
