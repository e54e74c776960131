/*
 * Runs the start-up screen that gets the game's expansion file ready before starting AppActivity.
 * checkConnectState waits for a network and write permission, then sets up ObbHelper and DBHelper
 * and calls requestObbData. The server reply reaches the main-thread handler, which enters the
 * game, sends the player to the store, offers a download or checks the file's MD5. Download
 * progress comes back as broadcasts to mReceiver. When a download completes, checkMd5 runs again,
 * and a match leads to enterGame. A timer and swipe gestures flip an image carousel the whole
 * time, with pageNum shared between both paths.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.extra.net.api.YunmiaoApi;
import com.extra.net.bean.DownloadBean;
import com.extra.net.bean.DownloadReq;
import com.extra.utils.MD5Util;
import com.google.gson.Gson;
import com.mover.twyw.R;
import com.yunmiao.apk_download.DBHelper;
import com.yunmiao.apk_download.DownloadService;
import com.yunmiao.apk_download.FileInfo;
import com.yunmiao.apk_download.ObbHelper;
import com.yunmiao.threekindom.view.DownloadDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.hitting.android.view.PageControl;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InitActivity extends Activity implements Thread.UncaughtExceptionHandler {

    /**
     * Filled from string resources in onCreate and used as the message text of the quit-type and
     * settings-type permission dialogs.
     */
    public String READ_WRITE_PERMISSION_DENIED ;
    public String GO_TO_SETPANEL ;
    /**
     * Maps a permission request code to the explanation shown before asking. onCreate fills it
     * before super.onCreate, so it is ready before checkConnectState can call checkPermission. A
     * code with no entry gives a dialog with a null message.
     */
    public static HashMap<Integer, String> PERMISSION_TIPS = new HashMap<Integer, String>();

    private ProgressBar mProgressBar;
    private TextView mFileName;


    /**
     * Each code goes to requestPermissions, comes back in onRequestPermissionsResult and also keys
     * PERMISSION_TIPS. Write leads on to requestObbData and read leads on to checkMd5.
     */
    public static final int REQUEST_WRITE_ASK_PERMISSIONS = 100;
    public static final int REQUEST_READ_ASK_PERMISSIONS = 101;

    /**
     * Dialog kinds for showMsg. PERMISSION_TYPE asks for the permission and adds an exit button.
     * QUIT_TYPE leads to the settings prompt. SET_PERMISSION opens the app's settings page.
     */
    private int QUIT_TYPE = 1;
    private int PERMISSION_TYPE = 0;
    private int SET_PERMISSION = 2;

    private static final String TAG = "ThreeKindoms";
    /**
     * Handler message codes. SHOW_RESPONSE carries the server JSONObject, MD5_RESULT carries
     * "true" or "false" as a String, and CHANGE_PIC carries nothing.
     */
    public static final int SHOW_RESPONSE = 0;
    public static final int MD5_RESULT = 1;
    public static final int CHANGE_PIC = 2;

    /**
     * Set just before the app settings page is opened. onResume then reruns checkConnectState once
     * and clears it.
     */
    private boolean isOpenAppCenter = false;

    /**
     * Set by the SHOW_RESPONSE branch. The checkMd5 worker thread reads md5 and downloadUrl.
     * obbSize holds whole megabytes for the download prompts.
     */
    private String md5;
    private String downloadUrl;
    private int obbSize;

    private DownloadDialog downloadDialog;
    /**
     * Set when the player accepts the store redirect. Nothing clears it, so each later onResume
     * shows the store dialog again.
     */
    private boolean isUpdateApk = false;

    ViewFlipper flipper;
    PageControl pageControl;
    /**
     * Index of the carousel page shown by pageControl. Both the fling handler and CHANGE_PIC wrap
     * it within 0..7, a range that assumes eight pages. Because the field is static, onCreate
     * resets it.
     */
    static private int pageNum;

    //自动翻页间隔（毫秒）
    public int TIME = 5000;
    /**
     * The timer thread may not touch views, so each tick only posts CHANGE_PIC to the main-thread
     * handler. enterGame and onDestroy cancel it.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = CHANGE_PIC;
            handler.sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The strings and tip map are loaded first so that the permission dialogs reached from
        // checkConnectState below have their text.
        READ_WRITE_PERMISSION_DENIED = getString(R.string.text_no_write_permission);
        GO_TO_SETPANEL = getString(R.string.text_go_setting);
        PERMISSION_TIPS.put(REQUEST_WRITE_ASK_PERMISSIONS, getResources().getString(R.string.text_write_permission_request1));
        PERMISSION_TIPS.put(REQUEST_READ_ASK_PERMISSIONS, getResources().getString(R.string.text_read_permission_request2));
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFullScreen();

        setContentView(R.layout.activity_init);

        mFileName = findViewById(R.id.id_fileName);
        mProgressBar = findViewById(R.id.id_progressBar);
        // The bar shows a whole percentage, 0 to 100, set from UPDATE broadcasts.
        mProgressBar.setMax(100);

        mFileName.setText(R.string.text_checkdata);

        IntentFilter filter = new IntentFilter();
        // These action names must match the cases in mReceiver.
        filter.addAction("UPDATE");
        filter.addAction("STATE");
        filter.addAction("RETRY");
        // Download state, progress and retry notices arrive as broadcasts. The receiver is not
        // exported, so only this app's own broadcasts reach it.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Starts the chain of network check, permission, helper setup and server request. The
        // receiver is registered just above so that download broadcasts started along this chain
        // are not missed.
        checkConnectState();

        final Context context = this;

        flipper = findViewById(R.id.flipper);
        pageControl = findViewById(R.id.pageControl);

        pageNum = 0;

        // Only onFling acts. The other callbacks return false or do nothing.
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // A fling counts only when it is mostly horizontal and faster than 300 px/s. For
                // example, velocityX -800 and velocityY 200 with e1 to the right of e2 shows the
                // next page. A left-to-right swipe shows the previous one.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {  //左右流动
                    if (Math.abs(velocityX) > 300) {
                        if (e1.getX() < e2.getX()) {  //从左到右
                            flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
                            flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.right_out));
                            flipper.showPrevious();
                            // Going back from page 0 wraps to 7. Going forward from 7 wraps to 0,
                            // as in CHANGE_PIC.
                            pageNum--;
                            if (pageNum < 0) {
                                pageNum = 7;
                            }
                        } else {
                            flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));
                            flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.left_out));
                            flipper.showNext();
                            pageNum++;
                            if (pageNum > 7) {
                                pageNum = 0;
                            }
                        }
                        pageControl.setCurrentPage(pageNum);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });

        // Every touch is fed to the detector, and returning true consumes it, so the flipper
        // receives the whole down, move and up sequence the detector needs to see a fling.
        flipper.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });

        // The first automatic flip comes after 1 second, then one every TIME milliseconds.
        timer.schedule(task, 1000, TIME);   //定时器是线程安全的
    }

    /**
     * Shown when a RETRY broadcast has a count of 0. The dialog cannot be dismissed, and its only
     * button restarts the download from the saved FileInfo.
     */
    private void retryConnect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_tip);
        builder.setMessage(R.string.text_neterror);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startDownload();
            }
        });
        // The dialog is skipped when the activity is finishing, because showing a dialog on a
        // finishing window can fail. The other dialogs in this class use the same guard.
        if (!InitActivity.this.isFinishing()) {
            builder.show();
        }
    }

    /**
     * With no connection this shows a dialog that cannot be dismissed, and its button calls this
     * method again, looping until a network is up. With a connection it needs write permission. If
     * that is missing, checkPermission shows a dialog and returns false, and
     * onRequestPermissionsResult continues the flow.
     */
    private void checkConnectState() {

        if (!checkNetWorkStatus(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.text_tip);
            builder.setMessage(R.string.text_connect_net_fail);
            builder.setPositiveButton(R.string.text_try, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    checkConnectState();
                }
            });
            builder.setCancelable(false);
            if (!InitActivity.this.isFinishing()) {
                builder.show();
            }
        } else {

            if (!checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_ASK_PERMISSIONS)) {
                return;
            }

            // The helpers must exist before requestObbData, because the response branch reads
            // DBHelper's FileInfo and ObbHelper's path and version.
            ObbHelper.getInstance().onCreate(this);
            DBHelper.getInstance().onCreate(this);

            requestObbData();
        }
    }

    /**
     * Returns true when nothing exists at ObbHelper's path. It depends on ObbHelper having been
     * set up by onCreate earlier in the flow.
     */
    boolean expansionFileMissing() {

        String obbPath = ObbHelper.getInstance().getObbPath();
        File obbFile = new File(obbPath);
        if (!obbFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries the market: URI first. If no app handles it, ActivityNotFoundException leads to the
     * web store page. Setting isUpdateApk makes the dialog appear again whenever the player
     * returns to this activity.
     */
    private void jumpToStore() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.text_updateapk);
        dialog.setTitle(R.string.text_tip);
        dialog.setPositiveButton(R.string.text_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isUpdateApk = true;
                        String appPackageName = getPackageName();
                        if (TextUtils.isEmpty(appPackageName)) return;
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });
        dialog.setCancelable(false);
        if (!InitActivity.this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The carousel timer and the download service are stopped before AppActivity starts. finish()
     * removes this screen from the back stack.
     */
    private void enterGame() {
        timer.cancel();
        DownloadService.getInstance().clear();
        Intent intent = new Intent();
        intent.setClass(InitActivity.this, AppActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Passes DownloadService the FileInfo record that DBHelper holds, the same record whose
     * progress and length the SHOW_RESPONSE branch compares.
     */
    private void startDownload() {

        FileInfo fileInfo = DBHelper.getInstance().getFileInfo();
        DownloadService.getInstance().init(InitActivity.this);
        DownloadService.getInstance().startDownload(fileInfo);
    }

    /**
     * The label is set on the main thread before the worker starts. The worker reports back only
     * through the handler, because it must not touch views itself.
     */
    private void checkMd5() {

        mFileName.setText(R.string.text_checkdata);
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean obbValid = false;
                try {
                    // Hashing runs on this worker thread because the expansion file can be large.
                    // Any exception, including a missing file, leaves obbValid false and is
                    // reported and reset as a mismatch.
                    String obbMd5 = MD5Util.getFileMD5String(new File(ObbHelper.getInstance().getObbPath()));
                    // md5 is the server value stored by SHOW_RESPONSE. On a mismatch the files are
                    // deleted before the result is posted, so a later download starts from an
                    // empty file.
                    if (obbMd5.equals(md5)) {
                        obbValid = true;
                    } else {
                        resetObbAndDbFile(InitActivity.this, downloadUrl);    //重新创建obb和数据库文件
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetObbAndDbFile(InitActivity.this, downloadUrl);
                }

                Message message = new Message();
                message.what = MD5_RESULT;
                // Sent as text so that the handler can read it back with Boolean.parseBoolean.
                message.obj = String.valueOf(obbValid);
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Deletes the expansion file and the download database if they exist, then sets up both
     * helpers again. The URL is set after the reset so the next startDownload uses the current
     * server path. This runs on the main thread from the handler and on the worker thread from
     * checkMd5.
     */
    private void resetObbAndDbFile(Context context, String url) {

        File obbFile = new File(ObbHelper.getInstance().getObbPath());
        if (obbFile.isFile() && obbFile.exists()) {
            obbFile.delete();
        }

        File dbFile = new File(DBHelper.getDbPath());
        if (dbFile.isFile() && dbFile.exists()) {
            dbFile.delete();
        }

        ObbHelper.getInstance().onCreate(context);
        DBHelper.getInstance().onCreate(context);
        ObbHelper.getInstance().setURL(url);
    }


    private void requestObbData() {

        // The outer thread only builds the request and enqueues it. The reply arrives in the
        // callback below.
        new Thread(new Runnable() {
            @Override
            public void run() {

                final DownloadReq downloadReq = new DownloadReq("1.6.0", "ywzj_tw_efuntw-gp_20210311");
                Call<DownloadBean> data = YunmiaoApi.getInstance().getObbData(downloadReq);
                // The call is asynchronous. The body is turned into JSON text with Gson and then
                // into a JSONObject; an error status (no body) or a parse failure counts as a
                // network failure.
                data.enqueue(new Callback<DownloadBean>() {

                    @Override
                    public void onResponse(Call<DownloadBean> call, Response<DownloadBean> response) {

                        DownloadBean bean = response.body();
                        Gson gson = new Gson();
                        // When there is no body, toJson gives the text "null", which JSONObject
                        // cannot parse as an object. The JSONException then sends the flow to
                        // onFailure.
                        String json = gson.toJson(bean);
                        JSONObject obb = null;
                        try {
                            obb = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(call, e);
                            return;
                        }

                        Message message = new Message();
                        message.what = SHOW_RESPONSE;
                        message.obj = obb;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Call<DownloadBean> call, Throwable t) {
                        // Only the status line changes. The flow goes no further from this
                        // callback.
                        mFileName.setText(R.string.text_neterror);
                    }
                });
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this activity, the
     * main thread. Messages from the timer, the MD5 worker and the network callback therefore all
     * run here one at a time.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            switch (msg.what) {
                case SHOW_RESPONSE:
                    JSONObject result = (JSONObject) msg.obj;
                    // optString gives "" for missing keys. That empty md5 is what the first branch
                    // below treats as having no expansion file.
                    md5 = result.optString("obbMd5", "");
                    downloadUrl = result.optString("obbPath", "");
                    // The division is integer, so the result is already whole megabytes before
                    // Math.floor. For example, 157,286,400 bytes gives 150, and 1,048,575 bytes
                    // gives 0.
                    obbSize = (int) Math.floor(result.optInt("obbSize", 0) / 1024 / 1024);

                    FileInfo fileinfo = DBHelper.getInstance().getFileInfo();
                    // No saved record means there is no download state. The files are reset, and
                    // the checks below run against a freshly built FileInfo.
                    if (fileinfo == null) {
                        resetObbAndDbFile(InitActivity.this, downloadUrl);
                        fileinfo = new FileInfo(0, 0, 0);
                    }

                    boolean updatable = result.optBoolean("updatable",false);
                    // This local shadows the field. It keeps the raw byte count, or -1 when
                    // missing, for ObbHelper, while the prompts use InitActivity.this.obbSize in
                    // megabytes.
                    long obbSize = result.optLong("obbSize",-1);
                    ObbHelper.getInstance().setObbSize(obbSize);
                    ObbHelper.getInstance().setObbExist(true);

                    // Decision order: an empty md5 enters the game without an expansion file,
                    // updatable false sends the player to the store, and otherwise the version and
                    // file checks below pick between downloading and verifying.
                    if ("".equals(md5) || md5 == null) {
                        ObbHelper.getInstance().setObbExist(false);
                        enterGame();
                    } else if(updatable)
                    {
                        // A saved record whose version is nonzero and differs from ObbHelper's
                        // version means the stored file is a different build, so the files are
                        // discarded and a full download is offered.
                        if (fileinfo.getVersion() != 0 && fileinfo.getVersion() != ObbHelper.getInstance().getVersion())   //换obb版本了
                        {
                            resetObbAndDbFile(InitActivity.this, downloadUrl);
                            askDownload(getString(R.string.text_ask_download1) + InitActivity.this.obbSize + getString(R.string.text_ask_download2));
                        } else {

                            // With no download URL the existing file can only be verified. If read
                            // permission has to be requested, onRequestPermissionsResult runs
                            // checkMd5 later.
                            if ( (downloadUrl == null) || (downloadUrl.equals("")) ){
                                if (!checkPermission(InitActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_READ_ASK_PERMISSIONS)) {
                                    return;
                                }
                                checkMd5();   // 校验obb，通过后进游戏
                            } else  {
                                ObbHelper.getInstance().setURL(downloadUrl);

                                // A missing file or saved progress below the saved length calls
                                // for a download. The files are reset only when the file is
                                // absent, so a partial file and its record stay in place.
                                if (expansionFileMissing() || fileinfo.getProgress() < fileinfo.getLength())   //不存在 || 不完整
                                {
                                    mFileName.setText(R.string.text_loseobb);
                                    if (expansionFileMissing())   //不存在
                                    {
                                        resetObbAndDbFile(InitActivity.this, downloadUrl);
                                    }
                                    askDownload(getString(R.string.text_ask_download1)  + InitActivity.this.obbSize + getString(R.string.text_ask_download2));
                                }
                                else   //完整
                                {
                                    // The file is present and complete, so it must pass checkMd5
                                    // before enterGame.
                                    if (!checkPermission(InitActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_READ_ASK_PERMISSIONS)) {
                                        return;
                                    }
                                    checkMd5();   // 校验obb，通过后进游戏
                                }
                            }    
                        }
                    }
                    else
                    {
                        mFileName.setText(R.string.text_cannotupdate);

                        //跳转到store
                        jumpToStore();
                    }

                    break;
                case MD5_RESULT:
                    boolean obbValid = Boolean.parseBoolean((String) msg.obj);
                    // true enters the game. On false the worker has already deleted the files, so
                    // a new full download is offered.
                    if (obbValid) {
                        mFileName.setText(R.string.text_checkcorrect);
                        enterGame();
                    } else {
                        mFileName.setText(R.string.text_datauncorrect);
                        askDownload(getString(R.string.text_ask_download1) + InitActivity.this.obbSize + getString(R.string.text_ask_download2));
                    }
                    break;
                case CHANGE_PIC:
                    // Uses the same animations as a forward fling and the same 0..7 wrap for
                    // pageNum.
                    flipper.setInAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.right_in));
                    flipper.setOutAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.left_out));
                    flipper.showNext();
                    pageNum++;
                    if (pageNum > 7) {
                        pageNum = 0;
                    }
                    pageControl.setCurrentPage(pageNum);
                    break;
            }
        }
    };

    /**
     * On Wi-Fi the download dialog opens at once. On any other connection the player must first
     * confirm the message with the size, and Cancel ends the process. Both paths pass the megabyte
     * field obbSize.
     */
    private void askDownload(String message) {

        if (!isWifiConnected(InitActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.text_tip);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    showDownloadDialog(obbSize);
                }
            });
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDestroy();
                    finish();
                    System.exit(0);
                }
            });
            if (!InitActivity.this.isFinishing()) {
                builder.show();
            }
        } else {
            showDownloadDialog(obbSize);
        }
    }

    /**
     * 下载对话框
     */
    private void showDownloadDialog(int sizeMb) {
        downloadDialog = new DownloadDialog(InitActivity.this);
        downloadDialog.setMessage(getString(R.string.text_downloadmessage) + sizeMb + "M");
        downloadDialog.setDownloadOnclickListener(getString(R.string.text_downloadbutton), new DownloadDialog.onDownloadOnclickListener() {
            @Override
            public void onDownloadClick() {
                startDownload();
                downloadDialog.dismiss();
            }
        });
        downloadDialog.setCancelable(false);
        downloadDialog.show();

        // The window is sized after show(), as a fraction of the screen. On a 1920×1080 screen the
        // width is 1920*534/1212 = 845 and the height is 1080*439/682 = 695. Multiplying before
        // dividing keeps integer precision.
        DisplayMetrics dm = new DisplayMetrics(); //获取屏幕分辨率
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams p = downloadDialog.getWindow().getAttributes();
        p.width = screenWidth * 534 / 1212;
        p.height = screenHeight * 439 / 682;
        downloadDialog.getWindow().setAttributes(p);
    }

    /**
     * Below API 23, permissions are granted at install, so the method returns true. Otherwise a
     * missing permission gets a PERMISSION_TYPE dialog and a false result. The caller must stop
     * there and let onRequestPermissionsResult carry on. Both rationale branches show the same
     * dialog.
     */
    public boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int hasPermission = ContextCompat.checkSelfPermission(activity, permission);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            //判断是否勾选禁止后不再询问
            boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (showRequestPermission) {
                showMsg(PERMISSION_TYPE, PERMISSION_TIPS.get(requestCode), permission, requestCode);
            } else {
                showMsg(PERMISSION_TYPE, PERMISSION_TIPS.get(requestCode), permission, requestCode);
            }
            return false;
        }
        return true;
    }

    /**
     * type picks what OK does, and only PERMISSION_TYPE adds the exit button. permission and
     * requestCode are used only by the PERMISSION_TYPE branch, which is why the other kinds pass
     * null and 0.
     */
    protected void showMsg(final int type, String text, final String permission, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_tip);
        builder.setMessage(text);
        builder.setIcon(R.mipmap.icon);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == QUIT_TYPE) {
                    //弹出提示，引导跳转到应用设置界面
                    showMsg(SET_PERMISSION, GO_TO_SETPANEL, null, 0);

                } else if (type == SET_PERMISSION) {
                    Intent intent = new Intent();
                    //下面这种方式是直接跳转到当前应用的设置界面。
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    // Set before leaving so that onResume checks the permission again when the
                    // player comes back from settings.
                    isOpenAppCenter = true;
                    startActivity(intent);
                } else {
                    // The system prompt's answer arrives in onRequestPermissionsResult under this
                    // same requestCode.
                    ActivityCompat.requestPermissions(InitActivity.this, new String[]{permission}, requestCode);
                }
            }
        });
        if (type == PERMISSION_TYPE) {
            builder.setNegativeButton(R.string.text_permission_exitgame, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDestroy();
                    finish();
                    System.exit(0);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
        if (!InitActivity.this.isFinishing()) {
            builder.show();
        }
    }

    /**
     * A grant continues the flow where it stopped. A denial with a false rationale flag means the
     * system will not ask again, so the player is steered to settings. Otherwise the explanation
     * and request are shown again.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_WRITE_ASK_PERMISSIONS) {

            boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The helpers are set up only now, as checkConnectState stopped before doing so.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Same setup and request as the granted path in checkConnectState.
                ObbHelper.getInstance().onCreate(this);
                DBHelper.getInstance().onCreate(this);
                requestObbData();
            } else {
                if (!showRequestPermission) {
                    showMsg(QUIT_TYPE, READ_WRITE_PERMISSION_DENIED, null, 0);
                } else {
                    showMsg(PERMISSION_TYPE, PERMISSION_TIPS.get(requestCode), Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
                }
            }

        } else if (requestCode == REQUEST_READ_ASK_PERMISSIONS) {

            boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Both read-permission requests came from just before checkMd5 in the handler, so
                // a grant resumes there.
                checkMd5();
            } else {
                if (!showRequestPermission) {
                    showMsg(QUIT_TYPE, READ_WRITE_PERMISSION_DENIED, null, 0);
                } else {
                    showMsg(PERMISSION_TYPE, PERMISSION_TIPS.get(requestCode), Manifest.permission.READ_EXTERNAL_STORAGE, requestCode);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Dialogs and the system bars can clear the immersive flags, so they are applied again
        // whenever focus comes back.
        if (hasFocus) {
            setFullScreen();
        }
    }

    private void setFullScreen() {

        // Sticky immersive mode hides the status and navigation bars until the player swipes, and
        // the layout flags keep the content from resizing when the bars appear.
        int systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
            // Applies the flags again whenever the system UI visibility changes, so the bars hide
            // again after being revealed.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
                }
            });
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Only logs the exception.
        Log.i(TAG, "uncaughtException   " + e);
    }


    /**
     * Handles the three actions registered in onCreate. UPDATE moves the bar and label and
     * triggers verification when done, STATE shows the downloading text, and RETRY restarts or
     * asks.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "UPDATE":
                    long current = intent.getLongExtra("current", 0);
                    long total = intent.getLongExtra("total", 0);

                    // The value is floored to a whole percent. For example, 52,428,800 of
                    // 157,286,400 bytes is 33.33, so the bar shows 33 and the label reads "33.33%
                    // ( 50MB /150MB )".
                    mProgressBar.setProgress((int) (Math.floor((current * 100.0F / total))));

                    // Once current reaches total the download counts as finished, and the file
                    // must still pass checkMd5 before enterGame.
                    if (current >= total) {
                        mFileName.setText(R.string.text_loadcomplete);

                        checkMd5();
                    } else {

                        long mCurrent = current / 1024 / 1024;
                        long mTotal = total / 1024 / 1024;

                        //保留两位小数点
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        String percent = decimalFormat.format((current * 100.0F / total));
                        mFileName.setText(percent + "%  ( " + mCurrent + "MB /" + mTotal + "MB )");
                    }

                    break;

                case "STATE":
                    mFileName.setText(R.string.text_downloading);
                    break;

                case "RETRY":

                    // A positive count restarts the download without asking. Zero shows
                    // retryConnect, whose OK restarts it.
                    int count = intent.getIntExtra("count", 0);
                    if (count > 0) {
                        startDownload();
                    } else {
                        retryConnect();
                    }
                    break;
            }
        }
    };

    /**
     * Returns false when there is no ConnectivityManager, no Wi-Fi NetworkInfo, or a Wi-Fi network
     * that is not connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = null;
        if (connectivityManager != null) {
            mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        // Both flags are read before super.onResume. isOpenAppCenter is cleared after use, so
        // checkConnectState reruns only once per visit to settings.
        if (isUpdateApk) {
            jumpToStore();
        }
        if (isOpenAppCenter) {
            checkConnectState();
            isOpenAppCenter = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the carousel and the download service, then unregisters the receiver registered in
        // onCreate.
        timer.cancel();
        DownloadService.getInstance().clear();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a quit confirmation instead of closing the screen. Returning true stops the
        // default back handling, and Cancel or dismissing the dialog leaves the screen as it was.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.text_tip);
            builder.setMessage(R.string.text_back);
            builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDestroy();
                    finish();
                    System.exit(0);
                }
            });
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            if (!InitActivity.this.isFinishing()) {
                builder.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when there is an active network and it reports connected. The state is
     * logged either way.
     */
    public static boolean checkNetWorkStatus(Context context) {
        boolean result = false;

        // 得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (manager != null) {
            activeNetworkInfo = manager.getActiveNetworkInfo();
        }
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            result = true;
            Log.i(TAG, "The net was connected");
        } else {
            Log.i(TAG, "The net was bad!");
        }
        return result;
    }
}
