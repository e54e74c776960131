/*
 * Stand-in for the platform SDK (sign-in, billing, share, member center), which is not rebuilt
 * here: only the members that PfHandlerImp calls, doing what lets the game's requests run.
 */
package com.talnora.sdk.entrance.entity;

public class EfunPushEntity {

    public static class BuildPushScheduleLocal {
        public BuildPushScheduleLocal setKey(String key) {
            return this;
        }

        public BuildPushScheduleLocal setTitle(String title) {
            return this;
        }

        public BuildPushScheduleLocal setBody(String body) {
            return this;
        }

        public BuildPushScheduleLocal setWaitTime(int seconds) {
            return this;
        }

        public EfunPushEntity build() {
            return new EfunPushEntity();
        }
    }
}
