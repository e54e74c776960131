/*
 * Runs the startup screen against a local game server and checks each branch it can take: no
 * network, the storage permission asked, granted or refused, an app that cannot update, and the
 * expansion file fetched, resumed, rejected for a wrong MD5 or failing. serve points YunmiaoApi at
 * the test server through the yunmiao.server property, which getInstance reads on every call.
 * Server replies and download progress arrive from other threads by way of the main looper, so
 * checks poll with await until the expected dialog, status line or started activity appears.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mover.twyw.R;
import com.sun.net.httpserver.HttpServer;
import com.yunmiao.apk_download.DBHelper;
import com.yunmiao.apk_download.FileInfo;
import com.yunmiao.apk_download.ObbHelper;

import gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import jp.hitting.android.view.PageControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Holds the file the test server hands out; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private GameServer server;
    private InitActivity activity;
    private byte[] obbData;
    private File obbSource;

    @Before
    public void setUp() throws Exception {
        // 300 KiB of bytes from seed 7, the same content every run and under one MiB.
        obbData = new byte[300 * 1024];
        new Random(7).nextBytes(obbData);
        obbSource = folder.newFile("main.obb");
        Files.write(obbSource.toPath(), obbData);
        // Both storage permissions start granted; tests of the permission prompt deny write
        // afterwards.
        shadowOf(app).grantPermissions(WRITE, READ);
    }

    @After
    public void tearDown() {
        // The carousel's timer outlives the test, and the page number it moves is shared.
        if (activity != null) {
            activity.timer.cancel();
        }
        if (server != null) {
            server.stop();
        }
        // Cleared so a later test without serve falls back to the server.properties address.
        System.clearProperty("yunmiao.server");
    }

    private void serve(File obb, boolean updatable) throws Exception {
        server = new GameServer(0, obb, updatable);
        // getInstance compares this with its client's base URL and builds a new client when they
        // differ, so each test reaches its own server.
        System.setProperty("yunmiao.server", server.url());
    }

    private InitActivity start() {
        // setup drives the activity through create, start and resume before returning it.
        activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        return activity;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // A 20 second limit; past it the assertTrue inside the loop fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Retrofit callbacks are posted to the main looper, and the test thread is that
            // looper's thread, so nothing they do happens until it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog counts as none, so awaitDialog keeps waiting through a dialog that is
        // being replaced.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void awaitDialog(String message) throws InterruptedException {
        await(() -> message.equals(dialogMessage()));
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean opened(InitActivity activity, Class<?> screen) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // peek leaves the intent queued, so await can check it over and over.
        return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName());
    }

    private static String status(InitActivity activity) {
        return ((TextView) activity.findViewById(R.id.id_fileName)).getText().toString();
    }

    private String askText() {
        // 307200 bytes / 1024 / 1024 is 0 in integer division, so the expected text has 0 between
        // its two parts.
        return app.getString(R.string.text_ask_download1) + (obbData.length / 1024 / 1024) + app.getString(R.string.text_ask_download2);
    }

    private void clickDownloadButton() {
        // The download prompt is a plain Dialog, not an AlertDialog, so it is found through
        // ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.download).performClick();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void noNetworkShowsDialogAndTryChecksAgain() throws Exception {
        serve(null, true);
        // No active network.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        InitActivity activity = start();
        assertEquals(app.getString(R.string.text_connect_net_fail), dialogMessage());

        // Trying again with no network brings the same prompt back.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.text_connect_net_fail), dialogMessage());

        // Once a connected mobile network is active, the next try goes on to the game screen.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        click(AlertDialog.BUTTON_POSITIVE);
        await(() -> opened(activity, AppActivity.class));
    }

    @Test
    public void permissionAskedThenGrantedGoesOn() throws Exception {
        serve(null, true);
        shadowOf(app).denyPermissions(WRITE);
        InitActivity activity = start();
        assertEquals(app.getString(R.string.text_write_permission_request1), dialogMessage());

        click(AlertDialog.BUTTON_POSITIVE);
        // The positive button starts the system request for the write permission.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(WRITE));

        // The grant is handed in with the request code InitActivity used for the write request.
        activity.onRequestPermissionsResult(InitActivity.REQUEST_WRITE_ASK_PERMISSIONS, new String[]{WRITE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> opened(activity, AppActivity.class));
    }

    /** Asks for the write permission, then answers that it was denied. */
    private InitActivity denyWrite(boolean rationale) throws Exception {
        serve(null, true);
        shadowOf(app).denyPermissions(WRITE);
        // Whether the platform would show a rationale decides between asking again and sending the
        // user to settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, rationale);
        InitActivity activity = start();
        click(AlertDialog.BUTTON_POSITIVE);
        activity.onRequestPermissionsResult(InitActivity.REQUEST_WRITE_ASK_PERMISSIONS, new String[]{WRITE},
                new int[]{PackageManager.PERMISSION_DENIED});
        return activity;
    }

    @Test
    public void permissionDeniedAsksAgain() throws Exception {
        InitActivity activity = denyWrite(true);
        assertEquals(app.getString(R.string.text_write_permission_request1), dialogMessage());
        assertFalse(opened(activity, AppActivity.class));
    }

    @Test
    public void permissionDeniedForGoodLeadsToSettings() throws Exception {
        InitActivity activity = denyWrite(false);
        assertEquals(app.getString(R.string.text_no_write_permission), dialogMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.text_go_setting), dialogMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opens on this app's own details through its package URI.
        assertEquals("package:com.mover.twyw", settings.getDataString());
    }

    @Test
    public void notUpdatableShowsStoreDialog() throws Exception {
        serve(obbSource, false);
        InitActivity activity = start();
        awaitDialog(app.getString(R.string.text_updateapk));
        // The status line says the file cannot be updated while the store prompt is up.
        assertEquals(app.getString(R.string.text_cannotupdate), status(activity));

        click(AlertDialog.BUTTON_POSITIVE);
        // Accepting opens the app's store page.
        assertEquals("market://details?id=com.mover.twyw", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void missingFileIsDownloadedCheckedAndEntersGame() throws Exception {
        serve(obbSource, true);
        InitActivity activity = start();
        awaitDialog(askText());
        assertEquals(app.getString(R.string.text_loseobb), status(activity));

        // Accepting the size prompt opens the download dialog, whose button starts the transfer.
        click(AlertDialog.BUTTON_POSITIVE);
        clickDownloadButton();
        await(() -> opened(activity, AppActivity.class));
        assertEquals(app.getString(R.string.text_checkcorrect), status(activity));
        // The written file matches the served bytes exactly, and the bar stands at 100.
        assertTrue(Arrays.equals(obbData, Files.readAllBytes(new File(ObbHelper.getInstance().getObbPath()).toPath())));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.id_progressBar)).getProgress());
    }

    @Test
    public void onWifiTheDownloadDialogOpensWithoutAsking() throws Exception {
        serve(obbSource, true);
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        InitActivity activity = start();
        // For this 300 KiB file the size shown rounds down to 0M.
        String message = app.getString(R.string.text_downloadmessage) + "0M";
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()));
        // On Wi-Fi no alert dialog asks before the download dialog.
        assertNull(dialogMessage());
    }

    @Test
    public void progressShowsPercentAndMegabytes() throws Exception {
        serve(obbSource, true);
        InitActivity activity = start();
        awaitDialog(askText());

        // 52428800 is 50 MiB and 209715200 is 200 MiB, so the status shows 25.00% and the bar 25.
        app.sendBroadcast(new Intent("UPDATE").setPackage(app.getPackageName())
                .putExtra("current", 52428800L).putExtra("total", 209715200L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25.00%  ( 50MB /200MB )", status(activity));
        assertEquals(25, ((ProgressBar) activity.findViewById(R.id.id_progressBar)).getProgress());
    }

    /** An earlier download left this content on disk and its record in the database. */
    private File savedDownload(byte[] content) throws Exception {
        // Both helpers need onCreate here to know the file path and to open the database before
        // the record is written.
        ObbHelper.getInstance().onCreate(app);
        DBHelper.getInstance().onCreate(app);
        File obb = new File(ObbHelper.getInstance().getObbPath());
        obb.getParentFile().mkdirs();
        Files.write(obb.toPath(), content);
        // The record claims content.length bytes done out of the full size, tagged with the
        // current version.
        DBHelper.getInstance().saveFileInfo(new FileInfo(ObbHelper.getInstance().getVersion(), content.length, obbData.length));
        return obb;
    }

    @Test
    public void completeFileWithWrongMd5IsResetAndOfferedAgain() throws Exception {
        serve(obbSource, true);
        // A full-length file of zero bytes: the size is complete, but its MD5 differs from the
        // served data's.
        File obb = savedDownload(new byte[obbData.length]);

        InitActivity activity = start();
        awaitDialog(askText());
        assertEquals(app.getString(R.string.text_datauncorrect), status(activity));
        assertFalse(obb.exists());
        // The bad file and its record are both removed before the download is offered again.
        assertNull(DBHelper.getInstance().getFileInfo());
    }

    @Test
    public void partialDownloadResumesFromSavedRecord() throws Exception {
        serve(obbSource, true);
        // 102400 bytes saved, one third of the file.
        int saved = 100 * 1024;
        File obb = savedDownload(Arrays.copyOf(obbData, saved));

        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The Range header sent by the resume is looked for in standard output, which is captured
        // while the screen runs.
        System.setOut(new PrintStream(log, true));
        try {
            InitActivity activity = start();
            awaitDialog(askText());
            click(AlertDialog.BUTTON_POSITIVE);
            clickDownloadButton();
            await(() -> opened(activity, AppActivity.class));
        } finally {
            // Restored in finally so a failed wait does not leave output redirected.
            System.setOut(stdout);
        }
        // A resume from 102400 bytes asks for bytes=102400-, matching DownloadService's Range
        // value.
        assertTrue(log.toString().contains("bytes=" + saved + "-"));
        assertTrue(Arrays.equals(obbData, Files.readAllBytes(obb.toPath())));
    }

    @Test
    public void unreachableServerShowsNetworkError() throws Exception {
        serve(null, true);
        // Stopped before the screen starts, so the request to the server fails to connect.
        server.stop();
        InitActivity activity = start();
        await(() -> app.getString(R.string.text_neterror).equals(status(activity)));
    }

    @Test
    public void serverErrorShowsNetworkError() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/obb", exchange -> {
            // Status 500 with length -1 sends no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // The trailing slash is needed, since Retrofit rejects a base URL that does not end in
            // one.
            System.setProperty("yunmiao.server", "http://" + failing.getAddress().getAddress().getHostAddress() + ":" + failing.getAddress().getPort() + "/");
            InitActivity activity = start();
            await(() -> app.getString(R.string.text_neterror).equals(status(activity)));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void failedDownloadRetriesByItselfThenAsks() throws Exception {
        serve(obbSource, true);
        InitActivity activity = start();
        awaitDialog(askText());
        // Stopping after the server has answered lets the query succeed but makes every download
        // attempt fail.
        server.stop();

        click(AlertDialog.BUTTON_POSITIVE);
        // DownloadService starts with three retries: the failures broadcast counts 2, 1 and 0, and
        // at 0 it resets to three.
        clickDownloadButton();
        // Only the last of three failures, with no retry left, asks.
        awaitDialog(app.getString(R.string.text_neterror));
    }

    @Test
    public void carouselFlipsByTimerAndFling() throws Exception {
        serve(obbSource, false);
        InitActivity activity = start();
        ViewFlipper flipper = activity.findViewById(R.id.flipper);
        PageControl pages = activity.findViewById(R.id.pageControl);

        // A swipe from 600 to 100 moves forward one page; this repeats until page 5 shows.
        while (flipper.getDisplayedChild() != 5) {
            fling(flipper, 600, 100);
        }
        assertTrue(pages.getChildAt(5).isSelected());

        // The timer's first flip comes after a second, then every five.
        await(() -> flipper.getDisplayedChild() == 6);
        assertTrue(pages.getChildAt(6).isSelected());

        fling(flipper, 100, 600);
        fling(flipper, 100, 600);
        // Two swipes from 100 to 600 go back from 6 to 4, and the page dots follow.
        assertEquals(4, flipper.getDisplayedChild());
        assertTrue(pages.getChildAt(4).isSelected());
        assertFalse(pages.getChildAt(6).isSelected());
    }

    private static void fling(ViewFlipper flipper, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // Down, move and up over 20 ms and 500 pixels make a fast horizontal swipe.
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void backKeyAsksBeforeQuitting() throws Exception {
        serve(null, false);
        server.stop();
        InitActivity activity = start();

        // true means the back key was consumed rather than closing the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(app.getString(R.string.text_back), dialogMessage());
        click(AlertDialog.BUTTON_NEGATIVE);
        // Declining keeps the screen open.
        assertFalse(activity.isFinishing());
    }
}
