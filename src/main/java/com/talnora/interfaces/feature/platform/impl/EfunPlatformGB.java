/*
 * Opens the customer-service and FAQ screens for this platform variant and fills each request with
 * login and role data. Both request methods read the stored login response and parse it into
 * LoginParameters. When parsing yields null, sign, timestamp and userId stay empty. They differ in
 * where role data comes from: customerService uses the passed entity and customerServiceFaq uses
 * the EfunDataCenter singleton. Only customerService falls back to another uid. The show, hide,
 * resume and destroy platform methods have empty bodies.
 */
package com.talnora.interfaces.feature.platform.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.interfaces.common.EfunBaseProduct;
import com.talnora.interfaces.common.EfunDataCenter;
import com.talnora.interfaces.feature.platform.IEfunPlatform;
import com.talnora.os.global.cs.entrance.EfunGlobalCsManager;
import com.talnora.os.global.faq.callback.FaqFinishCallback;
import com.talnora.os.global.faq.entrance.EfunGlobalFaqManager;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.utils.EfunLoginHelper;
import com.talnora.sdk.entrance.entity.EfunCustomerServiceEntity;
import com.talnora.sdk.entrance.entity.EfunFaqEntity;
import com.talnora.sdk.entrance.entity.EfunPlatformEntity;

import java.util.HashMap;

public class EfunPlatformGB extends EfunBaseProduct implements IEfunPlatform {

    @Override
    public void showPlatform(Activity activity, EfunPlatformEntity entity) {

    }

    @Override
    public void hidePlatform(Activity activity) {

    }

    @Override
    public void resumePlatform(Activity activity) {

    }

    @Override
    public void destroyPlatform(Activity activity) {

    }

    @Override
    public void customerService(Activity activity, final EfunCustomerServiceEntity entity) {
        // Keys are the parameter names the customer-service system receives; every value is a
        // String, so numeric login fields are converted by concatenation with "".
        HashMap<String, String> paramsCall = new HashMap<>();
        String sign = "";
        String timestamp = "";
        String userId = "";
        // Reads the saved login response for this activity and parses it; a null result leaves
        // sign, timestamp and userId as empty strings.
        LoginParameters loginParameters = EfunLoginHelper.paresLoginResult(EfunLoginHelper.fetchLoginReponse(activity));
        if (loginParameters != null) {
            sign = loginParameters.getSign();
            timestamp = "" + loginParameters.getTimestamp();
            userId = "" + loginParameters.getUserId();
        }
        // A login uid that is empty or "-1" is replaced by the EfunDataCenter user id; for
        // example, with no parsed login userId is "", so the data-center id is sent.
        paramsCall.put("uid", TextUtils.isEmpty(userId)||userId.equals("-1")?EfunDataCenter.getInstance().getUserId():userId);
        paramsCall.put("sign", sign);
        // 传回的时间
        paramsCall.put("timestamp", timestamp);
        paramsCall.put("gameCode", EfunResConfiguration.getGameCode(activity));
        paramsCall.put("language", EfunResConfiguration.getSDKLanguage(activity));
        // entity must not be null, because its getters supply every role field.
        paramsCall.put("roleName", entity.getRoleName());
        paramsCall.put("roleId", entity.getRoleId());
        paramsCall.put("serverName", entity.getServerName());
        paramsCall.put("serverId", entity.getServerCode());
        paramsCall.put("roleLevel", entity.getRoleLevel());
        // 显示弹窗
        EfunGlobalCsManager.startCustomerServiceSystem(activity, paramsCall);
    }

    @Override
    public void customerServiceFaq(Activity activity, final EfunFaqEntity entity) {
        HashMap<String, String> paramsCall = new HashMap<>();
        String sign = "";
        String timestamp = "";
        String userId = "";
        LoginParameters loginParameters = EfunLoginHelper.paresLoginResult(EfunLoginHelper.fetchLoginReponse(activity));
        if (loginParameters != null) {
            sign = loginParameters.getSign();
            timestamp = "" + loginParameters.getTimestamp();
            userId = "" + loginParameters.getUserId();
        }
        // There is no fallback here: uid is "" when no login was parsed, and a login id of -1 is
        // sent as "-1".
        paramsCall.put("uid", userId);
        paramsCall.put("sign", sign);
        paramsCall.put("timestamp", timestamp);
        paramsCall.put("gameCode", EfunResConfiguration.getGameCode(activity));
        paramsCall.put("language", EfunResConfiguration.getSDKLanguage(activity));
        // Role fields come from the EfunDataCenter singleton rather than the entity, so they
        // reflect whatever role was last stored there.
        paramsCall.put("roleName", EfunDataCenter.getInstance().getRoleName());
        paramsCall.put("roleId", EfunDataCenter.getInstance().getRoleId());
        paramsCall.put("serverName", EfunDataCenter.getInstance().getServerName());
        paramsCall.put("serverId", EfunDataCenter.getInstance().getServerCode());
        paramsCall.put("roleLevel", EfunDataCenter.getInstance().getRoleLevel());
        // The FAQ system reports that it has closed through FaqFinishCallback, and that signal is
        // passed on to the entity's own callback.
        EfunGlobalFaqManager.startFaqSystem(activity, paramsCall, new FaqFinishCallback() {
            @Override
            public void onFinish() {
                // The entity's finish callback is optional; with none set, closing the FAQ
                // triggers nothing further.
                if (entity.getFinishCallback() != null) {
                    entity.getFinishCallback().onFinish();
                }
            }
        });
    }


}
