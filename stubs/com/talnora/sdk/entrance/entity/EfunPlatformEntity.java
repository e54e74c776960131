/*
 * Stand-in for the platform SDK (sign-in, billing, share, member center), which is not rebuilt
 * here: only the members that PfHandlerImp calls, doing what lets the game's requests run.
 */
package com.talnora.sdk.entrance.entity;

public class EfunPlatformEntity {
    public EfunPlatformEntity(String token, String userId, String serverCode, String roleId, String roleName,
                              String roleLevel) {
    }
}
