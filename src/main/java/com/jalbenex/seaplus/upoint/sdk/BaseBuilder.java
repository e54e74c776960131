/*
 * Holds the fluent settings shared by request builders and validates them before a request is
 * made. Each setter stores its value and returns the builder cast to the subclass type G, so
 * chained calls keep the subclass type; build runs the checks and then passes the stored context
 * to the subclass's onBuild.
 */
package com.jalbenex.seaplus.upoint.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.jalbenex.seaplus.Language;
import com.jalbenex.seaplus.base.sdk.impl.Resources;
import com.jalbenex.seaplus.tool.connection.handler.ErrorHandler;

public abstract class BaseBuilder<T, G extends BaseBuilder> {

    protected String mServiceId;

    protected String mSecretKey;

    protected String mPartnerTransactionId;

    protected Language mLanguage;

    protected ErrorHandler mErrorHandler;

    private Context mContext;

    public BaseBuilder(Context context) {
        this.mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    public G serviceId(String serviceId) {
        this.mServiceId = serviceId;
        return (G) this;
    }

    public G secretKey(String secretKey) {
        this.mSecretKey = secretKey;
        return (G) this;
    }

    public G partnerTransactionId(String s) {
        this.mPartnerTransactionId = s;
        return (G) this;
    }

    public G language(Language language) {
        this.mLanguage = language;
        return (G) this;
    }

    public G setErrorHandler(ErrorHandler errorHandler){
        this.mErrorHandler = errorHandler;
        return (G)this;
    }

    /**
     * Throws IllegalArgumentException with a resource message for the first of service id, secret
     * key or partner transaction id that is null or empty, checked in that order; otherwise it
     * defers to onCheck.
     */
    private boolean check(){
        if(TextUtils.isEmpty(mServiceId)) throw new IllegalArgumentException(Resources.getString(61));
        if(TextUtils.isEmpty(mSecretKey)) throw new IllegalArgumentException(Resources.getString(62));
        if(TextUtils.isEmpty(mPartnerTransactionId)) throw new IllegalArgumentException(Resources.getString(63));
        return onCheck();
    }

    public T build(){
        // A false result from onCheck makes build return null rather than throw.
        return check() ? onBuild(this.mContext) : null;
    }

    protected abstract T onBuild(Context context);

    /**
     * The default accepts; subclasses override it to add their own checks.
     */
    protected boolean onCheck() {
        return true;
    }

}
