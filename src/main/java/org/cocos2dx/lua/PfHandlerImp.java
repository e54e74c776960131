/*
 * Bridges requests from the game's script layer to the platform SDK singleton and back. doSdkReq
 * parses each JSON request with the inherited parseReq, then switches on the inherited mSdkCmd to
 * one handler, which reads request fields, builds an SDK entity and calls the SDK. Replies go back
 * through setRet, tagged with a command number. Some handlers reply at once with no payload,
 * others reply later from SDK callbacks with a JSON payload carrying an errno, and switching
 * account and the member center do both. init must run first, since it stores the activity that
 * every SDK call and lifecycle forward passes along.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.browser.customtabs.CustomTabsIntent;

import com.talnora.core.callback.EfunPayCallBack;
import com.talnora.core.tools.EfunToast;
import com.talnora.interfaces.feature.share.util.EfunFacebookShare;
import com.talnora.os.sdk.callback.MemberCenterListener;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.callback.EfunLogoutListener;
import com.talnora.platform.login.comm.callback.OnEfunLoginListener;
import com.talnora.sdk.callback.EfunBindCallback;
import com.talnora.sdk.callback.EfunMemberCenterCallback;
import com.talnora.sdk.callback.EfunShareCallback;
import com.talnora.sdk.entrance.EfunSDK;
import com.talnora.sdk.entrance.constant.EfunPayType;
import com.talnora.sdk.entrance.entity.EfunBindEntity;
import com.talnora.sdk.entrance.entity.EfunCustomerServiceEntity;
import com.talnora.sdk.entrance.entity.EfunLoginEntity;
import com.talnora.sdk.entrance.entity.EfunLogoutEntity;
import com.talnora.sdk.entrance.entity.EfunMemberCenterEntity;
import com.talnora.sdk.entrance.entity.EfunPayEntity;
import com.talnora.sdk.entrance.entity.EfunPlatformEntity;
import com.talnora.sdk.entrance.entity.EfunPushEntity;
import com.talnora.sdk.entrance.entity.EfunShareEntity;
import com.talnora.sdk.entrance.entity.EfunTrackingEventEntity;
import com.mover.twyw.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台服务实现类，继承自异步SDK请求
 */
public class PfHandlerImp extends AsynSdkReq {

    /**
     * Command numbers above the literal ones the dispatcher also uses (1 login, 2 pay, 3 quit, 4
     * switch account, 7 share, 8 logout); handlers that reply pass their number to setRet so the
     * reply can be matched to its request.
     */
    private static final int SDK_BIND_PHONE = 101;
    private static final int SDK_CHECK_BIND_PHONE = 102;
    private static final int SDK_REQ_OPEN_CUSTOMERSERVICE = 103;
    private static final int SDK_REQ_LOCAL_PUSH = 104;
    private static final int SDK_REQ_OPEN_FB_URL = 105;
    private static final int SDK_REQ_MEMBERCENTER = 106;
    private static final int SDK_REQ_GET_UNREAD_STATUS = 107;
    private static final int SDK_REQ_SENDEVENTDATA = 108;

    // 初始化SDK
    @Override
    public void init(Activity curActivity) {
        // The activity is kept for every later SDK call, dialog, toast and lifecycle forward, so
        // this must run before any request arrives.
        this.curActivity = curActivity;
        //核心sdk初始化
        EfunSDK.getInstance().initial(curActivity);
        // Set only after initial returns; if initial throws, the flag keeps its previous value.
        this.isSdkInit = true;
    }

    /**
     * @description 处理异步调过来的sdk请求
     */
    @Override
    public void doSdkReq(JSONObject reqArgs) {
        // 先解析请求参数
        JSONObject curArgs = parseReq(reqArgs);
        // When parseReq yields null, the request is dropped here with neither a dispatch nor a
        // setRet reply.
        if (curArgs == null) {
            return;
        }

        // Cases mix the literal numbers 1, 2, 3, 4, 7 and 8 with the constants 101, 102 and 104 to
        // 108; 103 has no case and falls to default.
        switch (mSdkCmd) {
            case 1:
                //Android SDK登录接口
                doSdkLogin(curArgs);
                break;
            case 2:
                //Android SDK支付接口
                doSdkPay(curArgs);
                break;
            case 3:
                //Android SDK退出游戏接口
                doSdkQuit(curArgs);
                break;
            case 8:
                //Android SDK注销接口
                doSdkLogout();
                break;
            case SDK_BIND_PHONE:
                //Android绑定手机接口
                doSdkBindPhone();
                break;
            case SDK_CHECK_BIND_PHONE:
                //Android查询是否绑定接口
                doSdkCheckBindState();
                break;
            case SDK_REQ_LOCAL_PUSH:
                //Android本地推送接口
                doSdkLocalPush();
                break;
            case SDK_REQ_OPEN_FB_URL:
                //打开网页
                openUrl(curArgs);
                break;
            case SDK_REQ_MEMBERCENTER:
                //Android会员中心接口
                openMemberCenter(curArgs);
                break;
            case SDK_REQ_GET_UNREAD_STATUS:
                getUnreadStatus();
                break;
            case SDK_REQ_SENDEVENTDATA:
                sendSdkData(curArgs);
                break;
            case 7:
                //Android分享接口
                doSdkShare(curArgs);
                break;
            case 4:
                //切换账号
                doSdkSwitchAccount();
                break;
            default:
                // Unmatched commands, 103 among them, still get a reply with no payload, echoing
                // the command number so the caller gets an answer for it.
                setRet(1, 2, 0, null, mSdkCmd);
                break;
        }
    }

    /**
     * 切换账号
     */
    private void doSdkSwitchAccount() {
        //注销监听
        EfunLogoutEntity efunLogoutEntity = new EfunLogoutEntity(new EfunLogoutListener() {
            // switchAccount runs only from this callback, so the new login starts after the SDK
            // reports that the logout is done.
            @Override
            public void afterLogout() {
                //得到注销回调之后
                switchAccount();
            }
        });
        //执行注销
        EfunSDK.getInstance().efunLogout(curActivity, efunLogoutEntity);
        // This empty reply for command 4 is sent right after the logout call, before logout and
        // relogin finish; the login result comes later as a second reply under the same command.
        setRet(1, 2, 0, null, 4);
    }

    /**
     * 切换账号
     */
    private void switchAccount() {
        // Same success handling as doSdkLogin, but the reply carries errno 31 instead of 1, so the
        // caller can tell a switched account from a first login; failure codes, 1101 included, get
        // no reply here.
        EfunLoginEntity efunLoginEntity = new EfunLoginEntity(new OnEfunLoginListener() {
            @Override
            public void onFinishLoginProcess(LoginParameters loginParameters) {
                JSONObject ret = new JSONObject();
                // Either of these two codes counts as a successful login; any other code ends the
                // callback without a reply.
                if ("1000".equals(loginParameters.getCode()) || "1006".equals(loginParameters.getCode())) {  // 登录成功
                    String currentSign = loginParameters.getSign();   // 返回值的校验码
                    String uid = loginParameters.getUserId() + "";   // 用户id
                    String timestamp = loginParameters.getTimestamp() + "";
                    // Null when the id file is missing, empty or unreadable; org.json's put drops
                    // a key whose value is null, so extra then holds only timestamp.
                    String did = loadFromSDFile();
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("timestamp", timestamp);    // 时间戳
                        extra.put("uuid", did);  // 设备uuid
                        ret.put("errno", 31);
                        ret.put("uid", uid);
                        ret.put("sign", currentSign);
                        // extra is stored as a string, not a nested object, so the reply looks
                        // like
                        // {"errno":31,"uid":"…","sign":"…","extra":"{\"timestamp\":\"…\",\"uuid\":\"…\"}"}
                        // and the caller must parse extra a second time.
                        ret.put("extra", extra.toString());
                        setRet(1, 2, 0, ret.toString(), 4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        efunLoginEntity.setAutoLogin(false);
        //登陆
        EfunSDK.getInstance().efunLogin(curActivity, efunLoginEntity);
    }

    /**
     * 获取未读状态
     */
    private void getUnreadStatus() {
        // Nothing is sent until the SDK calls one of the listener methods; each reports
        // {"hasUnreadMessage": false or true} under command 107.
        EfunSDK.getInstance().efunMessageReadState(curActivity, new MemberCenterListener() {
            @Override
            public void alreadyRead() {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("hasUnreadMessage", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setRet(1, 2, 0, ret.toString(), SDK_REQ_GET_UNREAD_STATUS);
            }

            @Override
            public void unread() {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("hasUnreadMessage", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setRet(1, 2, 0, ret.toString(), SDK_REQ_GET_UNREAD_STATUS);
            }
        });
    }

    /**
     * @description 打开客户服务
     */
    private void openCustomerService(JSONObject reqArgs) {
        EfunCustomerServiceEntity efunCustomerServiceEntity = new EfunCustomerServiceEntity("111",
                "10001", "服务器名", "10001", "apptw",
                "10", "8", "remark");
        EfunSDK.getInstance().efunCustomerService(curActivity, efunCustomerServiceEntity);
        setRet(1, 2, 0, null, SDK_REQ_OPEN_CUSTOMERSERVICE);
    }

    /**
     * @description 打开会员中心
     */
    private void openMemberCenter(JSONObject reqArgs) {
        // optString returns "" for a missing key, so absent user, server or role fields reach the
        // SDK as empty strings, not null.
        String userId = reqArgs.optString("userId");
        String serverId = reqArgs.optString("serverId");
        String serverName = reqArgs.optString("serverName");
        String roleId = reqArgs.optString("roleId");
        String roleName = reqArgs.optString("roleName");
        String roleLevel = reqArgs.optString("roleLevel");
        EfunMemberCenterEntity efunMemberCenterEntity = new EfunMemberCenterEntity(
                userId,
                serverId,
                serverName,
                roleId,
                roleName,
                roleLevel, "0", null, new EfunMemberCenterCallback() {
            // Every finish refreshes the unread flag, so the caller gets a command 107 reply after
            // each member center visit, plus a command 8 reply when type is 2.
            @Override
            public void onProcessFinished(int type, Object obj) {
                getUnreadStatus();
                if (2 == type) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("errno", 21);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // Same errno 21 under command 8 that doSdkLogout sends, so the caller handles
                    // a type 2 finish exactly like a logout.
                    setRet(1, 2, 0, ret.toString(), 8);
                }
            }
        });
        EfunSDK.getInstance().efunMemberCenter(curActivity, efunMemberCenterEntity);
        // Acknowledges the open at once; everything else arrives only through the callback above.
        setRet(1, 2, 0, null, SDK_REQ_MEMBERCENTER);
    }

    /**
     * @description sdk event
     */
    private void sendSdkData(JSONObject reqArgs) {
        // The event is handed to the SDK and acknowledged under command 108 without waiting for
        // any result.
        sendSdkEvent(reqArgs);
        setRet(1, 2, 0, null, SDK_REQ_SENDEVENTDATA);
    }

    /**
     * 发送SDK自定义事件
     */
    private void sendSdkEvent(JSONObject reqArgs) {
        // 需要从Lua层传过来的参数eventName,userId,serverId,serverName,roleId,roleName,roleLevel.
        EfunTrackingEventEntity efunTrackingEventEntity = new EfunTrackingEventEntity
                .TrackingEventBuilder(reqArgs.optString("eventName"))
                .setUserId(reqArgs.optString("userId"))
                .setRoleInfo(reqArgs.optString("roleId"), reqArgs.optString("roleName"), reqArgs.optString("roleLevel"))
                .setServerInfo(reqArgs.optString("serverId"), reqArgs.optString("serverName"))
                .build();
        EfunSDK.getInstance().efunTrackEvent(curActivity, efunTrackingEventEntity);
    }

    /**
     * 本地推送
     */

    private void doSdkLocalPush() {
        // A fixed notification with key "key1" and wait time 10; nothing from the request is used,
        // and the reply under 104 follows at once.
        EfunPushEntity efunPushEntity = new EfunPushEntity
                .BuildPushScheduleLocal()
                .setKey("key1")
                .setTitle("key1推送")
                .setBody("测试的key1推送内容")
                .setWaitTime(10)
                .build();
        EfunSDK.getInstance().efunPushScheduleLocal(curActivity, efunPushEntity);
        setRet(1, 2, 0, null, SDK_REQ_LOCAL_PUSH);
    }

    /**
     * 分享
     */
    private void doSdkShare(JSONObject reqArgs) {
        // A missing pfType defaults to 0, which is FACE_BOOK_PIC, so a bare share request shares
        // the local screenshot; values other than 0 and 2 share nothing.
        int pf = reqArgs.optInt("pfType", 0);
        switch (pf) {
            case FACE_BOOK_PIC:   // facebook本地分享
                facebookLocalPicShare();
                break;
            case FACE_BOOK_URL:  // facebook在线分享，需要json传入以下4个参数
                facebookOnlineShare(reqArgs);
                break;
            default:
                break;
        }
        // The reply under command 7 is sent whatever pfType was and before sharing finishes;
        // success or failure reaches the user only as a toast from the share callbacks.
        setRet(1, 2, 0, null, 7);
    }

    /**
     * Facebook 本地图片分享
     */
    private void facebookLocalPicShare() {
        Bitmap[] sharePicArray = new Bitmap[1];
        // The name is the current time in milliseconds plus ".png", so each share writes a new
        // file instead of overwriting the previous one.
        String picPath = copyImgToSdCard(System.currentTimeMillis() + ".png");
        // If copyImgToSdCard returned "", opening the file fails and this is null, so the array
        // can hold a null bitmap.
        Bitmap sharePic = getLocalBitmap(picPath);
        sharePicArray[0] = sharePic;
        // The SDK takes an array of bitmaps; here it holds the single screenshot.
        EfunShareEntity efunShareEntity = EfunFacebookShare.getFBLocalPicShareEntity(sharePicArray, new EfunShareCallback() {
            @Override
            public void onShareSuccess(Bundle bundle) {
                EfunToast.showS(curActivity, curActivity.getString(R.string.share_ok));
            }

            @Override
            public void onShareFail(Bundle bundle) {
                EfunToast.showS(curActivity, curActivity.getString(R.string.share_fail));
            }
        });
        EfunSDK.getInstance().efunShare(curActivity, efunShareEntity);
    }

    /**
     * facebook 在线分享
     */
    private void facebookOnlineShare(JSONObject reqArgs) {
        // 需要从Lua层传过来Facebook分享所需要的参数，四个
        String shareUrl = reqArgs.optString("shareUrl", "");
        // Each field falls back to "" when missing, so the share entity receives empty strings
        // rather than null.
        String shareFBPic = reqArgs.optString("sharePicUrl", "");
        String caption = reqArgs.optString("caption", "");
        String description = reqArgs.optString("description", "");
        EfunShareEntity efunShareEntity = EfunFacebookShare.getFBOnlineShareEntity(shareUrl, shareFBPic, caption, description, new EfunShareCallback() {
            @Override
            public void onShareSuccess(Bundle bundle) {
                EfunToast.showS(curActivity, curActivity.getString(R.string.share_ok));
            }

            @Override
            public void onShareFail(Bundle bundle) {
                EfunToast.showS(curActivity, curActivity.getString(R.string.share_fail));
            }
        });
        EfunSDK.getInstance().efunShare(curActivity, efunShareEntity);
    }

    /**
     * @description 绑定手机
     */
    private void doSdkBindPhone() {
        EfunBindEntity efunBindEntity = new EfunBindEntity.Builder()
                .bindType(EfunBindEntity.EfunBindingType.BIND_PHONE)  // 请求绑定
                .roleInfo("roleId", "serverCode")           // 角色信息
                .callback(new EfunBindCallback() {
                    @Override
                    public void onBindResult(int status,String msg) {
                    }
                })
                .build();
        EfunSDK.getInstance().efunBind(curActivity, efunBindEntity);
    }

    /**
     * 检查绑定状态
     */
    private void doSdkCheckBindState() {
        EfunBindEntity efunBindEntity = new EfunBindEntity.Builder()
                .bindType(EfunBindEntity.EfunBindingType.CHECK_PHONE_BINDING_STATE)  // 请求查询状态
                .userId("userId")           // 用户id
                .callback(new EfunBindCallback() {
                    @Override
                    public void onBindResult(int status,String msg) {
                    }
                })
                .build();
        EfunSDK.getInstance().efunBind(curActivity, efunBindEntity);
    }

    /**
     * 显示平台
     */
    private void startPlatform(String token) {
        EfunPlatformEntity efunPlatformEntity = new EfunPlatformEntity(token, "1", "1", "1", "1", "1");
        EfunSDK.getInstance().efunShowPlatform(curActivity, efunPlatformEntity);
    }

    /**
     * 关闭平台
     */
    private void closePlatform() {
        EfunSDK.getInstance().efunDestoryPlatform(curActivity);
    }

    /**
     * Copies screenshot.png from the app's files directory to lhsgz/screenShot/<fileName> on
     * external storage. Returns "" when storage is not mounted, the source file does not exist or
     * the copy fails.
     */
    public String copyImgToSdCard(String fileName) {
        String result = "";
        //判断SD卡是否已挂载
        String storageState = Environment.getExternalStorageState();
        // Checked before mkdirs, so no directory is created when external storage is not mounted.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory()
                    + "/lhsgz/screenShot/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            path = path + fileName; // 文件名
            // The source is always screenshot.png in the app's private files directory, found
            // through AppActivity's context, so the copy holds whatever screenshot was last saved
            // there.
            String sourcePath = AppActivity.getContext().getFilesDir().toString() + "/screenshot.png";
            File file = new File(sourcePath);
            if(file.exists()){
                // try-with-resources closes both streams even when a read or write throws; the
                // exception skips the assignment of result, which stays "".
                try (InputStream source = new FileInputStream(file);
                     FileOutputStream output = new FileOutputStream(path)) {
                    byte buf[] = new byte[1024];
                    int len;
                    // read returns -1 at end of file, ending the loop; a 2500-byte file is copied
                    // as 1024, 1024 and 452 bytes.
                    while ((len = source.read(buf)) > 0) {
                        output.write(buf, 0, len);
                    }
                    // The target path is returned only when the copy completed.
                    result = path;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return result;
    }

    /**
     * A missing file throws FileNotFoundException, an IOException, and yields null; BitmapFactory
     * also returns null when the bytes are not an image.
     */
    public static Bitmap getLocalBitmap(String url) {
        try (FileInputStream fis = new FileInputStream(url)) {
            return BitmapFactory.decodeStream(fis);  // 把流转化为Bitmap图片
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @description 打开网页
     */
    private void openUrl(JSONObject reqArgs) {
        // A missing url key gives "", which is parsed as an empty Uri.
        String url = reqArgs.optString("url");
        // Built with default options, so the page opens in a Custom Tab with no toolbar colour or
        // other styling set.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(curActivity, Uri.parse(url));
        // The reply under command 105 is sent right after launching, not when the tab closes.
        setRet(1, 2, 0, null, SDK_REQ_OPEN_FB_URL);
    }

    /**
     * @description Android登入
     */
    private void doSdkLogin(JSONObject reqArgs) {
        // On success replies errno 1 with uid, sign and extra under command 1; on code 1101 shows
        // a dialog; any other code gets no reply.
        EfunLoginEntity efunLoginEntity = new EfunLoginEntity(new OnEfunLoginListener() {
            @Override
            public void onFinishLoginProcess(LoginParameters loginParameters) {
                JSONObject ret = new JSONObject();
                if ("1000".equals(loginParameters.getCode()) || "1006".equals(loginParameters.getCode())) {  // 登录成功
                    String currentSign = loginParameters.getSign();   // 返回值的校验码
                    String uid = loginParameters.getUserId() + "";   // 用户id
                    String timestamp = loginParameters.getTimestamp() + "";
                    // Same device id read as in switchAccount, from a text file on external
                    // storage; null when that file is missing or empty.
                    String did = loadFromSDFile();
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("timestamp", timestamp);    // 时间戳
                        extra.put("uuid", did);  // 设备uuid
                        ret.put("errno", 1);
                        ret.put("uid", uid);
                        ret.put("sign", currentSign);
                        ret.put("extra", extra.toString());
                        setRet(1, 2, 0, ret.toString(), 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("1101".equals(loginParameters.getCode())) {
                    // Shown for code 1101: the positive button quits the app, the neutral button
                    // closes the dialog and reports errno 2 under command 1.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(curActivity);
                    dialog.setTitle(R.string.text_tip);
                    // Not cancelable, so Back or an outside tap cannot dismiss it; the user must
                    // pick a button, and only the neutral one sends a reply.
                    dialog.setCancelable(false);
                    dialog.setMessage(R.string.text_back);
                    dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {   // 退出游戏
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // finish closes the activity, then System.exit ends the whole process,
                            // so this path sends no reply.
                            curActivity.finish();
                            System.exit(0);
                        }
                    }).setNeutralButton(R.string.text_cancel, new DialogInterface.OnClickListener() {   // 直接关闭弹窗
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            JSONObject ret = new JSONObject();
                            try {
                                ret.put("errno", 2);
                                setRet(1, 2, 0, ret.toString(), 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog msg = dialog.create();
                    msg.show();
                }
            }
        });
        efunLoginEntity.setAutoLogin(false);
        EfunSDK.getInstance().efunLogin(curActivity, efunLoginEntity);
    }

    /**
     * @description 注销接口
     */
    private void doSdkLogout() {
        //注销监听
        EfunLogoutEntity efunLogoutEntity = new EfunLogoutEntity(new EfunLogoutListener() {

            // The listener does nothing; unlike doSdkSwitchAccount, the reply below does not wait
            // for the logout to finish.
            @Override
            public void afterLogout() {
            }
        });
        //执行注销
        EfunSDK.getInstance().efunLogout(curActivity, efunLogoutEntity);
        // Sent right after efunLogout returns, so errno 21 under command 8 means the logout was
        // started, not confirmed.
        JSONObject ret = new JSONObject();
        try {
            ret.put("errno", 21);
        }catch (JSONException e){
            e.printStackTrace();
        }
        setRet(1, 2, 0, ret.toString(), 8);
    }

    /**
     * @description Android支付
     */
    private void doSdkPay(JSONObject reqArgs) {
        // parseFloat throws NumberFormatException for a non-numeric or empty productPrice; the "0"
        // default applies only when the key is absent.
        float cost = Float.parseFloat(reqArgs.optString("productPrice", "0"));
        int num = reqArgs.optInt("itemNum", 1);
        // The price sent is unit price times quantity: productPrice "6.99" and itemNum 3 give
        // about 20.97f, formatted below as "20.97".
        float totalCost = cost * num;
        // The payment type is fixed to PAY_GOOGLE; the request cannot choose another.
        EfunPayType efunPayType = EfunPayType.PAY_GOOGLE;
        String userId = reqArgs.optString("userId", "0");
        String serverId = reqArgs.optString("serverId", "0");
        String roleId = reqArgs.optString("roleId", "0");
        String roleName = reqArgs.optString("roleName", "");
        String roleLevel = reqArgs.optString("roleLevel", "1");
        String thirdCode = reqArgs.optString("orderId", "0");            //订单号
        String productName = reqArgs.optString("productId", "0");        //内购商品ID
        // Locale.US keeps the decimal point whatever the device's locale.
        String price =  String.format(Locale.US, "%.2f", totalCost);  //保留两位小数
        // The game currency value is fixed at "100" for every order, whatever the request holds.
        String gameCurrency = "100";
        // Only these callbacks reply: errno 11 on success, 13 on failure, both under command 2;
        // calling efunPay itself sends nothing.
        EfunPayEntity efunPayEntity =
                new EfunPayEntity(efunPayType, userId, serverId, roleId, roleName, roleLevel,
                        thirdCode, productName, gameCurrency, price, new EfunPayCallBack() {
                    @Override
                    public void onPaySuccess(Bundle bundle) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("errno", 11);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        setRet(1, 2, 0, ret.toString(), 2);
                    }

                    @Override
                    public void onPayFailure(Bundle bundle) {
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("errno", 13);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        setRet(1, 2, 0, ret.toString(), 2);
                    }
                });
        EfunSDK.getInstance().efunPay(curActivity, efunPayEntity);
    }


    /*--------------------------------------------------------------------以下是生命周期-------------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lifecycle hooks below only forward to the SDK with curActivity, so init must have
        // stored the activity before the first of them runs.
        EfunSDK.getInstance().onCreate(curActivity, savedInstanceState);
    }

    @Override
    protected void onResume() {
        EfunSDK.getInstance().onResume(curActivity);
    }

    @Override
    protected void onStart() {
        EfunSDK.getInstance().onStart(curActivity);
    }

    @Override
    protected void onRestart() {
        EfunSDK.getInstance().onRestart(curActivity);
    }

    @Override
    protected void onPause() {
        EfunSDK.getInstance().onPause(curActivity);
    }

    @Override
    protected void onStop() {
        EfunSDK.getInstance().onStop(curActivity);
    }

    @Override
    protected void onDestroy() {
        EfunSDK.getInstance().onDestroy(curActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code, result code and data are passed to the SDK exactly as received.
        EfunSDK.getInstance().onActivityResult(curActivity, requestCode, resultCode, data);
    }

    //从文件读取
    private String loadFromSDFile() {
        // Stays null for a missing or empty file or any read error, so login replies then carry no
        // uuid.
        String result = null;
        String filePath = Environment.getExternalStorageDirectory().toString()
                + "/android/data/efun/efundata-uuid.txt";
        try {
            File f = new File(filePath);
            if (!f.exists()||f.length()<=0) {
                return result;
            }
            // The buffer is sized to the file's full length, cast to int, and filled by a single
            // read; the bytes are then decoded as UTF-8 into the id string.
            byte[] data = new byte[(int) f.length()];
            FileInputStream input = new FileInputStream(f);
            input.read(data);
            input.close();
            result = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * pfType values read by doSdkShare: 0 shares the local screenshot, 2 shares a URL; other
     * values match no case.
     */
    private static final int FACE_BOOK_PIC = 0;
    private static final int FACE_BOOK_URL = 2;
}
