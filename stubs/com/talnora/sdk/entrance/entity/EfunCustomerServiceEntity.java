/*
 * Stand-in for the platform SDK (sign-in, billing, share, member center), which is not rebuilt
 * here: only the members that PfHandlerImp calls, doing what lets the game's requests run.
 */
package com.talnora.sdk.entrance.entity;

public class EfunCustomerServiceEntity {
    public EfunCustomerServiceEntity(String userId, String serverCode, String serverName, String roleId,
                                     String gameCode, String roleLevel, String vipLevel, String remark) {
    }
}
