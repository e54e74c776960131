/*
 * Stand-in for the platform SDK (sign-in, billing, share, member center), which is not rebuilt
 * here: only the members that PfHandlerImp calls, doing what lets the game's requests run.
 */
package com.talnora.sdk.entrance.entity;

import com.talnora.core.callback.EfunPayCallBack;
import com.talnora.sdk.entrance.constant.EfunPayType;

public class EfunPayEntity {

    public final String productId;
    public final String price;
    public final EfunPayCallBack callback;

    public EfunPayEntity(EfunPayType payType, String userId, String serverId, String roleId, String roleName,
                         String roleLevel, String orderId, String productId, String gameCurrency, String price,
                         EfunPayCallBack callback) {
        this.productId = productId;
        this.price = price;
        this.callback = callback;
    }
}
