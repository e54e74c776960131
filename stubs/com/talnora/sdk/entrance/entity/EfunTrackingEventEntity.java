/*
 * Stand-in for the platform SDK (sign-in, billing, share, member center), which is not rebuilt
 * here: only the members that PfHandlerImp calls, doing what lets the game's requests run.
 */
package com.talnora.sdk.entrance.entity;

public class EfunTrackingEventEntity {

    public static class TrackingEventBuilder {
        public TrackingEventBuilder(String eventName) {
        }

        public TrackingEventBuilder setUserId(String userId) {
            return this;
        }

        public TrackingEventBuilder setRoleInfo(String roleId, String roleName, String roleLevel) {
            return this;
        }

        public TrackingEventBuilder setServerInfo(String serverId, String serverName) {
            return this;
        }

        public EfunTrackingEventEntity build() {
            return new EfunTrackingEventEntity();
        }
    }
}
