/*
 * Stand-in for the platform SDK (sign-in, billing, share, member center), which is not rebuilt
 * here: only the members that PfHandlerImp calls, doing what lets the game's requests run.
 */
package com.talnora.platform.login.comm.bean;

public class LoginParameters {

    private final String code;
    private final long userId;
    private final String sign;
    private final long timestamp;

    public LoginParameters(String code, long userId, String sign, long timestamp) {
        this.code = code;
        this.userId = userId;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getCode() {
        return code;
    }

    public long getUserId() {
        return userId;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
