/*
 * Adapts a typed channel listener to the generic request listener. Events, user cancels and errors
 * are forwarded as they are, while each success is passed to the subclass's onWrapResult for
 * conversion. A null listener turns every callback into a no-op.
 */
package com.jalbenex.seaplus.sdk;

import com.jalbenex.seaplus.base.sdk.IMolRequest;

import org.json.JSONObject;

abstract class OnRequestWrapper<T extends IMolRequest.BaseRequestListener> implements IMolRequest.OnRequestListener {
    private T mOnRequestListener;

    public OnRequestWrapper(T callback) {
        this.mOnRequestListener = callback;
    }

    @Override
    public void onRequestSuccess(JSONObject result) {
        if (mOnRequestListener != null) {
            // Subclasses can therefore treat callback as non-null.
            onWrapResult(mOnRequestListener, result);
        }
    }

    @Override
    public void onRequestEvent(int event) {
        if (mOnRequestListener != null) {
            mOnRequestListener.onRequestEvent(event);
        }
    }

    @Override
    public void onUserCancel() {
        if (mOnRequestListener != null) {
            mOnRequestListener.onUserCancel();
        }
    }

    @Override
    public void onRequestError(int errorCode, String errorDesc) {
        if (mOnRequestListener != null) {
            mOnRequestListener.onRequestError(errorCode, errorDesc);
        }
    }

    /**
     * Implementations convert the raw JSON and call the channel-specific success method on
     * callback.
     */
    protected abstract void onWrapResult(T callback, JSONObject result);
}
