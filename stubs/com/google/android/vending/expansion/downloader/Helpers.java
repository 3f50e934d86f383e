// Small working replacement for the Play expansion-file downloader library's Helpers, which no
// registry serves: only the two members MainActivity calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

    /** main.<version>.<package>.obb, or patch.<version>.<package>.obb when not main. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** True only if the file is in the app's OBB folder with exactly fileSize bytes. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize,
            boolean deleteFileOnMismatch) {
        File obbDir = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + c.getPackageName());
        File file = new File(obbDir, fileName);
        if (!file.exists()) {
            return false;
        }
        if (file.length() == fileSize) {
            return true;
        }
        if (deleteFileOnMismatch) {
            file.delete();
        }
        return false;
    }
}
