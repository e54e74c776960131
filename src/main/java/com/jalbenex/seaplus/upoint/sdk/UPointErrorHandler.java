/*
 * Maps a numeric error code to a localized message from the shared resource table, and falls back
 * to one default message for any code that is not listed. The result depends only on the code.
 */
package com.jalbenex.seaplus.upoint.sdk;

import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.connection.handler.ErrorHandler;

class UPointErrorHandler implements ErrorHandler {

    @Override
    public String handlerError(int code, String defaultError) {
        String description;
        // Five codes share one message, and 2084 and 610 also share one, while every other listed
        // code has its own. For example, code 404 returns resource string 17, and an unlisted code
        // such as 500 returns resource string 19.
        switch (code) {
            case 16777184:
            case 16776961:
            case 16776962:
            case 16776963:
            case 16776964:
                description = Resources.getString(11);
                break;
            case 614:
                description = Resources.getString(12);
                break;
            case 404:
                description = Resources.getString(17);
                break;
            case 600:
                description = Resources.getString(18);
                break;
            case 2084:
                description = Resources.getString(14);
                break;
            case 401:
                description = Resources.getString(74);
                break;
            case 613:
                description = Resources.getString(16);
                break;
            case 612:
                description = Resources.getString(13);
                break;
            case 615:
                description = Resources.getString(15);
                break;
            case 610:
                description = Resources.getString(14);
                break;
            case 999:
                description = Resources.getString(75);
                break;
            case 16776960:
                description = Resources.getString(10);
                break;
            default:
                description = Resources.getString(19);
        }
        return description;
    }
}
