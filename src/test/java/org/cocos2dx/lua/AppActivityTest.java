/*
 * Drives the game screen's request entry with JSON text and checks each reply, dialog, toast or
 * started intent that the request leads to. Standard output is captured into log in setUp, and
 * replies are parsed back out of its lines; buttons of the latest alert dialog are clicked to
 * answer prompts. tearDown restores the output stream and the static paid flag, so one test's
 * state does not reach the next.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.mover.twyw.R;
import com.talnora.sdk.entrance.EfunSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each request goes in through AppActivity's entry, as the engine sends it; replies are read from the Lua bridge. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * A line starting with this holds one reply; its JSON runs up to the last closing parenthesis.
     */
    private static final String REPLY = "Lua onSdkRet(";

    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private AppActivity activity;

    @Before
    public void setUp() {
        // Autoflush pushes each printed line into log at once, so replies can be read right after
        // a request.
        System.setOut(new PrintStream(log, true));
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(stdout);
        // The field is static and would otherwise stay set for later tests in the same run.
        setPaid(false);
    }

    private static void setPaid(boolean paid) throws Exception {
        java.lang.reflect.Field field = EfunSDK.class.getDeclaredField("paid");
        field.setAccessible(true);
        // null is the target because the field is static; setAccessible lifts Java's access checks
        // so it can be written.
        field.setBoolean(null, paid);
    }

    private void send(String request) {
        AppActivity.doSdkReq(request);
        // Idling runs what the request queued on the main looper, so its replies and dialogs exist
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<JSONObject> replies() throws Exception {
        List<JSONObject> replies = new ArrayList<>();
        for (String line : log.toString().split("\n")) {
            if (line.startsWith(REPLY)) {
                // For the line Lua onSdkRet({"cmd":1}) the substring taken is {"cmd":1}.
                replies.add(new JSONObject(line.substring(REPLY.length(), line.lastIndexOf(')'))));
            }
        }
        return replies;
    }

    private JSONObject lastReply() throws Exception {
        List<JSONObject> replies = replies();
        // With no replies this throws, which fails the test.
        return replies.get(replies.size() - 1);
    }

    private JSONObject lastData() throws Exception {
        // The data field is itself JSON text inside the reply, so it is parsed a second time.
        return new JSONObject(lastReply().getString("data"));
    }

    /** The last reply answers command cmd with this errno. */
    private void assertReply(int cmd, int errno) throws Exception {
        assertEquals(cmd, lastReply().getInt("cmd"));
        assertEquals(errno, lastData().getInt("errno"));
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginRepliesUserAndSign() throws Exception {
        send("{\"cmd\":1}");
        // Accepting the login prompt is what produces the login reply.
        click(AlertDialog.BUTTON_POSITIVE);

        assertEquals(1, lastReply().getInt("cmd"));
        JSONObject data = lastData();
        assertEquals(1, data.getInt("errno"));
        assertFalse(data.getString("uid").isEmpty());
        assertFalse(data.getString("sign").isEmpty());
        assertTrue(new JSONObject(data.getString("extra")).has("timestamp"));
    }

    @Test
    public void closedLoginAsksAndItsCloseButtonRepliesErrno2() throws Exception {
        send("{\"cmd\":1}");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.text_back), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Closing the login prompt only opens the back prompt; no reply is sent until that prompt
        // is answered.
        assertTrue(replies().isEmpty());

        click(AlertDialog.BUTTON_NEUTRAL);
        // The neutral button of the back prompt ends the login with errno 2.
        assertReply(1, 2);
    }

    @Test
    public void switchAccountRepliesAtOnceThenWithTheNewLogin() throws Exception {
        send("{\"cmd\":4}");
        assertEquals(1, replies().size());
        assertEquals(4, lastReply().getInt("cmd"));
        // The first reply to command 4 comes before any prompt and carries no data.
        assertFalse(lastReply().has("data"));

        click(AlertDialog.BUTTON_POSITIVE);
        assertReply(4, 31);
    }

    @Test
    public void logoutRepliesErrno21() throws Exception {
        send("{\"cmd\":8}");
        assertReply(8, 21);
    }

    @Test
    public void payIsUnpaidWithTheTotalPrice() throws Exception {
        send("{\"cmd\":2,\"args\":{\"productPrice\":\"4.99\",\"itemNum\":3,\"productId\":\"gem60\"}}");
        // 4.99 times itemNum 3 gives 14.97; the second request has no itemNum and is priced at
        // 4.99.
        assertTrue(log.toString().contains("Pay gem60 at 14.97: unpaid"));
        assertReply(2, 13);

        // With the flag set, the same kind of request is reported paid and answered with errno 11.
        setPaid(true);
        send("{\"cmd\":2,\"args\":{\"productPrice\":\"4.99\",\"productId\":\"gem60\"}}");
        assertTrue(log.toString().contains("Pay gem60 at 4.99: paid"));
        assertReply(2, 11);
    }

    @Test
    public void localShareCopiesTheScreenshotAndShares() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The relative path resolves against the working directory, so this runs from the module
        // root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/icon.png"));
        Files.write(new File(activity.getFilesDir(), "screenshot.png").toPath(), png);

        send("{\"cmd\":7,\"args\":{\"pfType\":0}}");
        // listFiles gives null if the folder was never made, and the next line then fails with an
        // exception.
        File[] copies = new File(Environment.getExternalStorageDirectory(), "lhsgz/screenShot").listFiles();
        assertEquals(1, copies.length);
        assertTrue(java.util.Arrays.equals(png, Files.readAllBytes(copies[0].toPath())));
        assertEquals(activity.getString(R.string.share_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(7, lastReply().getInt("cmd"));
    }

    @Test
    public void onlineShareNeedsALink() throws Exception {
        send("{\"cmd\":7,\"args\":{\"pfType\":2,\"shareUrl\":\"https://example.org/game\"}}");
        assertEquals(activity.getString(R.string.share_ok), ShadowToast.getTextOfLatestToast());

        send("{\"cmd\":7,\"args\":{\"pfType\":2}}");
        // Without shareUrl an online share fails, yet command 7 is still answered.
        assertEquals(activity.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(7, lastReply().getInt("cmd"));
    }

    @Test
    public void memberCenterRepliesThenReportsReadAndLogout() throws Exception {
        send("{\"cmd\":106,\"args\":{\"userId\":\"5\"}}");
        assertEquals(106, lastReply().getInt("cmd"));

        click(AlertDialog.BUTTON_NEGATIVE);
        List<JSONObject> replies = replies();
        // The negative button leads to two replies: command 107 second to last, then the logout
        // reply.
        JSONObject unread = replies.get(replies.size() - 2);
        assertEquals(107, unread.getInt("cmd"));
        assertFalse(new JSONObject(unread.getString("data")).getBoolean("hasUnreadMessage"));
        // errno 21 for command 8 matches what a direct logout request gets.
        assertReply(8, 21);
    }

    @Test
    public void unreadStatusIsReported() throws Exception {
        send("{\"cmd\":107}");
        assertEquals(107, lastReply().getInt("cmd"));
        assertTrue(lastData().getBoolean("hasUnreadMessage"));
    }

    @Test
    public void bindAndCheckBindingSendNoReply() throws Exception {
        send("{\"cmd\":101}");
        send("{\"cmd\":102}");
        // Commands 101 and 102 leave the log without any reply line.
        assertTrue(replies().isEmpty());
    }

    @Test
    public void localPushAndEventAreAcknowledged() throws Exception {
        send("{\"cmd\":104}");
        assertEquals(104, lastReply().getInt("cmd"));
        send("{\"cmd\":108,\"args\":{\"eventName\":\"level_up\",\"userId\":\"5\"}}");
        assertEquals(108, lastReply().getInt("cmd"));
    }

    @Test
    public void openUrlViewsItInACustomTab() throws Exception {
        send("{\"cmd\":105,\"args\":{\"url\":\"https://example.org/fans\"}}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/fans"), view.getData());
        // This extra marks the view intent as a Custom Tabs launch.
        assertTrue(view.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals(105, lastReply().getInt("cmd"));
    }

    @Test
    public void quitRepliesAndClosesTheGameScreen() throws Exception {
        send("{\"cmd\":3}");
        assertEquals(3, lastReply().getInt("cmd"));
        // One request brings both the reply and the finish.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownCommandGetsAnEmptyReplyAndUnreadableRequestsNone() throws Exception {
        send("{\"cmd\":55}");
        assertEquals(55, lastReply().getInt("cmd"));
        // An unknown command is still answered, only without data.
        assertFalse(lastReply().has("data"));

        send("not json");
        send("{\"args\":{}}");
        // Text that is no JSON and a request without cmd both add nothing, so the count stays at
        // the one reply to 55.
        assertEquals(1, replies().size());
    }
}
