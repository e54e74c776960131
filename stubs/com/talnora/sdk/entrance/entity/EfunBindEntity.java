/*
 * Stand-in for the platform SDK (sign-in, billing, share, member center), which is not rebuilt
 * here: only the members that PfHandlerImp calls, doing what lets the game's requests run.
 */
package com.talnora.sdk.entrance.entity;

import com.talnora.sdk.callback.EfunBindCallback;

public class EfunBindEntity {

    public enum EfunBindingType {
        BIND_PHONE, CHECK_PHONE_BINDING_STATE
    }

    public static class Builder {
        public Builder bindType(EfunBindingType type) {
            return this;
        }

        public Builder roleInfo(String roleId, String serverCode) {
            return this;
        }

        public Builder userId(String userId) {
            return this;
        }

        public Builder callback(EfunBindCallback callback) {
            return this;
        }

        public EfunBindEntity build() {
            return new EfunBindEntity();
        }
    }
}
