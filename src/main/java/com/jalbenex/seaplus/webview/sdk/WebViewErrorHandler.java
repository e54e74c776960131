/*
 * Maps numeric error codes from the web-view payment flow to message strings by returning the
 * Resources string at a fixed index for each code.
 */
package com.jalbenex.seaplus.webview.sdk;

import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.connection.handler.ErrorHandler;

class WebViewErrorHandler implements ErrorHandler {

    @Override
    public String handlerError(int code, String message) {
        // Several codes share one message: the four codes 16776961 to 16776964 plus 16777184 all
        // give index 11, and 610 and 2084 give index 14. Any unlisted code, including zero or
        // negative ones, falls to index 19, and the message argument is never used. Code 16776960
        // with index 10 is the same pair WebViewPaymentRequest reports when there is no network.
        switch (code) {
            case 612:
                return Resources.getString(13);

            case 613:
                return Resources.getString(16);

            case 614:
                return Resources.getString(12);

            case 615:
                return Resources.getString(15);

            case 16776960:
                return Resources.getString(10);

            case 16776961:
            case 16776962:
            case 16776963:
            case 16776964:
            case 16777184:
                return Resources.getString(11);

            case 404:
                return Resources.getString(17);

            case 600:
                return Resources.getString(18);

            case 610:
            case 2084:
                return Resources.getString(14);

            default:
                return Resources.getString(19);

        }
    }

}
