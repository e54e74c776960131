/*
 * Stand-in for the platform SDK (sign-in, billing, share, member center), which is not rebuilt
 * here: only the members that PfHandlerImp calls, doing what lets the game's requests run.
 */
package com.talnora.sdk.entrance.entity;

import com.talnora.sdk.callback.EfunMemberCenterCallback;

public class EfunMemberCenterEntity {

    public final EfunMemberCenterCallback callback;

    public EfunMemberCenterEntity(String userId, String serverId, String serverName, String roleId, String roleName,
                                  String roleLevel, String vipLevel, String remark, EfunMemberCenterCallback callback) {
        this.callback = callback;
    }
}
