/*
 * Turns JSON commands from a web view into typed holders and hands them to an overridable handler.
 * The constructor loads the given URL at once. onCommand parses the text, nests it under the
 * holder's tag name so the data reader can extract it, and passes the first extracted
 * CommandHolder to onHandlerCommand. CommandHolder maps the raw command and returnEvent strings
 * onto the two enums and exposes the other keys as strings.
 */
package com.jalbenex.seaplus.base.sdk.impl;

import com.jalbenex.seaplus.base.sdk.IMolWebView;
import com.jalbenex.seaplus.base.sdk.IMolWebViewPresenter;
import com.jalbenex.seaplus.tool.datareader.data.IDataHolder;
import com.jalbenex.seaplus.tool.datareader.data.IDataReaderOption;
import com.jalbenex.seaplus.tool.datareader.data.impl.DataHolder;
import com.jalbenex.seaplus.tool.datareader.data.impl.DataReaderOption;
import com.jalbenex.seaplus.tool.datareader.data.impl.JSONDataReader;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMolWebViewPresenter implements IMolWebViewPresenter {

    public enum ReturnEvent {
        OnPurchaseResult,
        OnEvent,
        OnError
    }

    public enum Command {
        PurchaseViaEasy2Pay,
        Close
    }

    /**
     * Wire names of the fields and values in the command JSON; KEYS lists every field the holder
     * reads.
     */
    private static final String COMMAND = "command";
    private static final String PURCHASE_VIA_EASY_2_PAY_COMMAND = "purchaseViaEasy2pay";
    private static final String CLOSE_COMMAND = "close";

    private static final String RETURN_EVENT = "returnEvent";
    private static final String PURCHASE_RESULT_EVENT = "onPurchaseResult";
    private static final String ON_EVENT = "onEvent";
    private static final String ERROR_EVENT = "onError";
    private static final String TXID = "txId";
    private static final String PRICE_ID = "priceId";
    private static final String CODE = "code";
    private static final String DESCRIPTION = "desc";

    /**
     * Passed to the base holder with COMMAND, naming the fields that the getters below read with
     * getString.
     */
    private static final String[] KEYS = new String[]{COMMAND, RETURN_EVENT, TXID, PRICE_ID, CODE, DESCRIPTION};

    private IMolWebView mMolWebView;

    public BaseMolWebViewPresenter(String webUrl, IMolWebView molWebView) {
        mMolWebView = molWebView;
        mMolWebView.loadUrl(webUrl);
    }

    @Override
    public boolean onCommand(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            CommandHolder cmd = wrapCommand(obj, new CommandHolder());
            return onHandlerCommand(cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The input object is placed as the value of the holder's tag name in a new outer object, and
     * the reader extracts from that outer object. The result is the first holder the reader
     * produces.
     */
    private <T extends DataHolder> T wrapCommand(JSONObject jsonObject, T cmd) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(cmd.getTagName(), jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IDataReaderOption option = new DataReaderOption();
        option.setDataHolder(cmd);
        JSONDataReader<T> reader = new JSONDataReader<>(option);
        reader.extractJSONObject(obj);
        // Precondition: the reader yields at least one holder from the wrapped object.
        return reader.getAllData().get(0);
    }

    /**
     * By default every command is treated as unhandled. Subclasses override this to act on the
     * holder and return true once handled.
     */
    protected boolean onHandlerCommand(CommandHolder cmd) {
        return false;
    }

    public class CommandHolder extends DataHolder {
        private CommandHolder() {
            super(COMMAND, KEYS);
        }

        /**
         * A missing or unknown command string gives null, so callers must check for null before
         * switching.
         */
        public Command getCommand() {
            Command cmd = null;
            String command = getString(COMMAND);
            if (PURCHASE_VIA_EASY_2_PAY_COMMAND.equals(command)) {
                cmd = Command.PurchaseViaEasy2Pay;
            } else if (CLOSE_COMMAND.equals(command)) {
                cmd = Command.Close;
            }

            return cmd;
        }

        /**
         * Same mapping for returnEvent: "onPurchaseResult", "onEvent" and "onError" map to their
         * enum values, and anything else gives null.
         */
        public ReturnEvent getReturnEvent() {
            ReturnEvent returnEvent = null;
            String returnEventStr = getString(RETURN_EVENT);
            if (PURCHASE_RESULT_EVENT.equals(returnEventStr)) {
                returnEvent = ReturnEvent.OnPurchaseResult;
            } else if (ON_EVENT.equals(returnEventStr)) {
                returnEvent = ReturnEvent.OnEvent;
            } else if (ERROR_EVENT.equals(returnEventStr)) {
                returnEvent = ReturnEvent.OnError;
            }

            return returnEvent;
        }

        public String getTxId() {
            return getString(TXID);
        }

        public String getPriceId() {
            return getString(PRICE_ID);
        }

        public String getCode() {
            return getString(CODE);
        }

        public String getDescription() {
            return getString(DESCRIPTION);
        }

        @Override
        public DataHolder initDataHolder() {
            return new CommandHolder();
        }

        @Override
        public IDataHolder getChildHolderByTag(String tag) {
            return null;
        }
    }
}
