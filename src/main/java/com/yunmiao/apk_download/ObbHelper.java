package com.yunmiao.apk_download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * Where the expansion (OBB) file lives and what the server said of it.
 */
public class ObbHelper {

    private static final ObbHelper instance = new ObbHelper();

    private String obbPath;
    private int version;
    private String url;
    private long obbSize;
    private boolean obbExist;

    public static ObbHelper getInstance() {
        return instance;
    }

    public void onCreate(Context context) {
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The main expansion file's standard place: Android/obb/<package>/main.<version>.<package>.obb
        obbPath = Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName()
                + "/main." + version + "." + context.getPackageName() + ".obb";
    }

    public String getObbPath() {
        return obbPath;
    }

    /** The app's version code, which names the expansion file and tags its download record. */
    public int getVersion() {
        return version;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setObbSize(long obbSize) {
        this.obbSize = obbSize;
    }

    public void setObbExist(boolean obbExist) {
        this.obbExist = obbExist;
    }
}
