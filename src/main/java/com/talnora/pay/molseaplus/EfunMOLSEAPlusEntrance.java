/*
 * Singleton that runs MOLSEAPlus payments by SMS or prepaid card in two steps. First, payBySMS or
 * payByCard sends a MolSeaPlusBean to the pay server's order endpoint as an async command. When
 * the command returns, response parses the JSON and stores the returned serviceId and secretKey in
 * shared fields. It then starts the purchase matching the pay type. Each purchase creates a new
 * MOLSEAPlus held in mMolSdk, which onResume and onPause forward to, so the host activity's
 * lifecycle should call them. Outcomes reach the PaymentCompleteListener.
 */
package com.talnora.pay.molseaplus;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.task.EfunCommandAsyncTask;
import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunLogUtil;
import com.talnora.pay.molseaplus.callback.PaymentCompleteCallback;
import com.talnora.pay.molseaplus.cmd.MOLSEAPlusGetOrderCmd;
import com.talnora.pay.molseaplus.entity.MolSeaPlusBean;
import com.talnora.pay.molseaplus.utils.Constant;
import com.jalbenex.seaplus.Language;
import com.jalbenex.seaplus.prepaidcard.sdk2.PrepaidCard;
import com.jalbenex.seaplus.sdk.MOLSEAPlus;
import com.jalbenex.seaplus.sdk.MOLSEAPlusListener;
import com.jalbenex.seaplus.sdk.ResultHolder;
import com.jalbenex.seaplus.tool.dialog.ToolAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EfunMOLSEAPlusEntrance {

    /**
     * Created lazily on first request; getInstance is synchronized so two threads cannot each
     * create one.
     */
    private static EfunMOLSEAPlusEntrance mInstance;
    /**
     * Replaced by every purchase and null until the first order succeeds, which is why onResume
     * and onPause check it.
     */
    private MOLSEAPlus mMolSdk;

    public static synchronized EfunMOLSEAPlusEntrance getInstance() {
        if (mInstance == null) {
            mInstance = new EfunMOLSEAPlusEntrance();
        }
        return mInstance;
    }

    /**
     * serviceId and secretKey are written by each successful order response and read by the
     * makePurchase methods, so a later order overwrites the credentials of an earlier one.
     */
    private String serviceId;
    private String secretKey;
    /**
     * Passed to every MOLSEAPlus instance; nothing in this class changes it from TH.
     */
    private  Language language= Language.TH;

    /**
     * Creates an SMS order for the given price; the purchase itself starts only after the server
     * answers, in response.
     */
    public void payBySMS(Context _context, String _userId,
            String creditId,
                         String _price,
                         String serverCode,
                         String efunLevel, String remark,
            PaymentCompleteCallback.PaymentCompleteListener _listener) {
        // Ensures exactly one slash before the endpoint name, e.g. "base" becomes "base/" while
        // "base/" is left alone.
        String payUrl = EfunResConfiguration.getEfunPayPreferredUrl(_context);
        if (!payUrl.endsWith("/")) {
            payUrl = payUrl + "/";
        }
        String gameCode = EfunResConfiguration.getGameCode(_context);
        // The carrier name with all spaces removed, e.g. "A B" becomes "AB"; it is "" when no
        // TelephonyManager is available.
        String _operator = checkOperation(_context);
        _operator = _operator.replace(" ", "");

        MolSeaPlusBean bean = new MolSeaPlusBean();
        bean.setServerCode(serverCode);
        bean.setChannel("SMS");
        bean.setCreditId(creditId);
        bean.setEfunLevel(efunLevel);
        bean.setGameCode(gameCode);
        // SMS orders carry the caller's price, while card orders send "0".
        bean.setGamePay(_price);
        bean.setMoneyType("THB");
        bean.setOperator(_operator);
        bean.setPayFrom("efun");
        bean.setRemark(remark);
        bean.setStone("0");
        bean.setUserId(_userId);
        bean.setPayType("sdk");
        MOLSEAPlusGetOrderCmd orderCmd =
                new MOLSEAPlusGetOrderCmd(payUrl + "easy2Pay_payClientOrderV2.shtml", bean);
        // Text shown while the order command runs.
        orderCmd.setCommandMsg("waiting...");
        orderCmd.setCallback(new EfunCommandCallBack() {

            @Override
            public void cmdCallBack(EfunCommand command) {
                // A null command is only logged as a cancel; the payment listener is not called in
                // that case.
                if (command != null) {
                    response(_context, Constant.PayType.MSP_SMS, command.getResponse(), _userId,
                            _price, _listener);
                } else {
                    EfunLogUtil.logI("user has canceled thplus pay");
                }
            }
        });
        EfunCommandAsyncTask asyncTask = new EfunCommandAsyncTask(_context, orderCmd);
        asyncTask.asyncExcute();
    }

    /**
     * Creates a cash-card order; _type chooses the operator sent now and, in response, which card
     * purchase starts.
     */
    public void payByCard(Context _context, final Constant.PayType _type, String _userId,
            String creditId,
            String serverCode,
                          String efunLevel, String remark,
            PaymentCompleteCallback.PaymentCompleteListener _listener) {
        String payUrl = EfunResConfiguration.getEfunPayPreferredUrl(_context);
        if (!payUrl.endsWith("/")) {
            payUrl = payUrl + "/";
        }
        String gameCode = EfunResConfiguration.getGameCode(_context);

        String _operator = "";
        // MSP_SMS, MSP_CARDS and any unlisted type send an empty operator; each named card type
        // sends its own operator string.
        switch (_type) {
            case MSP_SMS:
                _operator = "";
                break;
            case MSP_CARDS:
                _operator = "";
                break;
            case MSP_CARD_ONETWOCALL:
                _operator = "12call";
                break;
            case MSP_CARD_TRUEMONEY:
                _operator = "truemoney";
                break;
            case MSP_CARD_HAPPY:
                _operator = "dtachappy";
                break;
            case MSP_CARD_MOLPOINTS:
                _operator = "molpoints";
                break;

            default:
                break;
        }

        MolSeaPlusBean bean = new MolSeaPlusBean();
        bean.setServerCode(serverCode);
        bean.setChannel("CASHCARD");
        bean.setCreditId(creditId);
        bean.setEfunLevel(efunLevel);
        bean.setGameCode(gameCode);
        // The price is fixed at "0", and the same "0" is handed on to response.
        bean.setGamePay("0");
        bean.setMoneyType("THB");
        bean.setOperator(_operator);
        bean.setPayFrom("efun");
        bean.setRemark(remark);
        bean.setStone("0");
        bean.setUserId(_userId);
        bean.setPayType("sdk");
        MOLSEAPlusGetOrderCmd orderCmd =
                new MOLSEAPlusGetOrderCmd(payUrl + "easy2Pay_payClientOrderV2.shtml", bean);
        orderCmd.setCommandMsg("waiting...");
        orderCmd.setCallback(new EfunCommandCallBack() {

            @Override
            public void cmdCallBack(EfunCommand command) {
                if (command != null) {
                    // The caller's _type, not a fixed SMS type, decides the purchase started in
                    // response.
                    response(_context, _type, command.getResponse(), _userId, "0", _listener);
                } else {
                    EfunLogUtil.logI("user has cancelled thplus pay");
                }
            }
        });
        EfunCommandAsyncTask asyncTask = new EfunCommandAsyncTask(_context, orderCmd);
        asyncTask.asyncExcute();
    }

    /**
     * An empty body or invalid JSON shows a "create order failed" alert and returns without
     * calling the listener.
     */
    private void response(Context _context, Constant.PayType _type, String _response,
            String _userId, String _price,
            final PaymentCompleteCallback.PaymentCompleteListener _listener) {
        if (TextUtils.isEmpty(_response)) {
            ToolAlertDialog.alert(_context, "create order failed");
            EfunLogUtil.logI("molsea plus create order failed!");
            return;
        }
        JSONObject jsonObject = null;
        try {
            // A JSONException is only printed and leaves jsonObject null, which sends control to
            // the failure branch below.
            jsonObject = new JSONObject(_response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            ToolAlertDialog.alert(_context, "create order failed");
            EfunLogUtil.logI("molsea plus create order failed!");
            return;
        }
        EfunLogUtil.logI("molsea：" + _response);
        String _code = jsonObject.optString("code");
        String _info = jsonObject.optString("info");
        // Only the code "0000" counts as a created order. Any other or missing code shows an alert
        // with the server's info text and does not call the listener.
        if (!TextUtils.isEmpty(_code) && _code.equals("0000")) {
            String efunOrderId = jsonObject.optString("efunOrderId");
            // Kept in fields rather than passed along because the makePurchase methods read them
            // from there.
            serviceId = jsonObject.optString("serviceId");
            secretKey = jsonObject.optString("secretKey");
            // Translates MOLSEAPlus callbacks into listener calls: success calls onPaySuccess,
            // while errors and user cancels call onPayFail.
            MOLSEAPlusListener listener = new MOLSEAPlusListener() {

                @Override
                public void onRequestSuccess(MOLSEAPlus.PaymentChannel paymentChannel,
                                             ResultHolder resultHolder) {
                    if (_listener != null) {
                        _listener.onPaySuccess();
                    }
                    EfunLogUtil.logI("molsea plus pay success! channel name="
                            + paymentChannel.name());
                }

                @Override
                public void onRequestError(int errorCode, String error) {
                    if (_listener != null) {
                        _listener.onPayFail();
                    }
                    EfunLogUtil.logI("molsea plus pay fail! errorCode=" + errorCode + " ,error="
                            + error);
                }

                @Override
                public void onRequestEvent(int event) {
                    String mMessage = null;
                    // Only events 202 and 203 produce a toast; other event numbers are ignored.
                    switch (event) {

                        case 203:
                            mMessage = "Charging in background";
                            break;
                        case 202:
                            mMessage = "Charging";
                            break;
                    }
                    if (mMessage != null) {
                        Toast.makeText(_context, mMessage, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onUserCancel() {
                    // A cancel shows an alert and also reports the payment as failed.
                    ToolAlertDialog.alert(_context, "User cancel");
                    if (_listener != null) {
                        _listener.onPayFail();
                    }
                    EfunLogUtil.logI("molsea plus pay has been canceled!");
                }
            };
            // MSP_CARDS uses the overload without a PrepaidCard, while each named card type passes
            // its specific card. A default type starts nothing and never calls the listener.
            switch (_type) {
                case MSP_SMS:
                    makePurchasePSMS(_context, efunOrderId, _userId, _price, listener);
                    break;
                case MSP_CARDS:
                    makePurchaseCashCardWebAPI(_context, efunOrderId, _userId, listener);
                    break;
                case MSP_CARD_ONETWOCALL:
                    makePurchaseCashCardWebAPI(_context, efunOrderId, PrepaidCard.ONETWOCALL_CARD,
                            _userId, listener);
                    break;
                case MSP_CARD_TRUEMONEY:
                    makePurchaseCashCardWebAPI(_context, efunOrderId, PrepaidCard.TRUEMONEY_CARD,
                            _userId, listener);
                    break;
                case MSP_CARD_HAPPY:
                    makePurchaseCashCardWebAPI(_context, efunOrderId, PrepaidCard.DTACHAPPY_CARD,
                            _userId, listener);
                    break;
                case MSP_CARD_MOLPOINTS:
                    makePurchaseCashCardWebAPI(_context, efunOrderId, PrepaidCard.MOLPOINTS_CARD,
                            _userId, listener);
                    break;

                default:
                    break;
            }
        } else {
            ToolAlertDialog.alert(_context, "create order failed:" + _info);
        }
    }

    /**
     * Builds a fresh MOLSEAPlus with the stored credentials and starts an SMS purchase. Two empty
     * strings fill the remaining purchaseByPSMS arguments.
     */
    private void makePurchasePSMS(Context _context, String orderId, String userId,
            String price,
            MOLSEAPlusListener listener) {
        EfunLogUtil.logI("serviceId:" + serviceId + "  orderId:"
                + orderId + "  userId:" + userId);
        mMolSdk = new MOLSEAPlus(_context, serviceId, secretKey,  language);
        mMolSdk.purchaseByPSMS(orderId, userId, price, "", "", listener);
    }

    /**
     * Prepaid purchase with no specific card; purchaseByPrepaidCard takes userId before orderId,
     * the reverse of this method's parameters.
     */
    private void makePurchaseCashCardWebAPI(Context _context, String orderId, String userId,
            MOLSEAPlusListener listener) {
        EfunLogUtil.logI("serviceId:" + serviceId + "  orderId:"
                + orderId + "  userId:" + userId);
        mMolSdk = new MOLSEAPlus(_context, serviceId, secretKey,  language);
        mMolSdk.purchaseByPrepaidCard(userId, orderId, listener);
    }

    /**
     * Same as the overload above, but limited to the given PrepaidCard type.
     */
    private void makePurchaseCashCardWebAPI(Context _context, String orderId,
            PrepaidCard prepaidCard, String userId, MOLSEAPlusListener listener) {
        EfunLogUtil.logI("serviceId:" + serviceId + "  orderId:"
                + orderId + "  prepaidCard:" + prepaidCard + "  userId:" + userId);
        mMolSdk = new MOLSEAPlus(_context, serviceId, secretKey,  language);
        mMolSdk.purchaseByPrepaidCard(prepaidCard, userId, orderId, listener);
    }

    /**
     * Returns the network operator name reported by TelephonyManager, or "" when the service is
     * unavailable.
     */
    private String checkOperation(Context _context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getNetworkOperatorName();
        }
        return "";
    }

    /**
     * Builds a 20-character string: an 8-digit date followed by 24-hour time with milliseconds
     * zero-padded to six digits, e.g. 5 ms becomes "000005".
     */
    private String getPtxid() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // 日期+时间的字符串
        String ymdStr = format.format(new Date());
        format = new SimpleDateFormat("HHmmssSSSSSS");
        String hmsStr = format.format(new Date());
        return ymdStr + hmsStr;
    }

    /**
     * Forwards to the most recent MOLSEAPlus instance and does nothing before the first purchase
     * starts.
     */
    public void onResume() {
        if (mMolSdk != null) {
            mMolSdk.onResume();
        }
    }

    /**
     * Forwards to the most recent MOLSEAPlus instance and does nothing before the first purchase
     * starts.
     */
    public void onPause() {
        if (mMolSdk != null) {
            mMolSdk.onPause();
        }
    }
}
