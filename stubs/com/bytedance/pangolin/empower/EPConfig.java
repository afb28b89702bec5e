// Stand-in for the mini-game SDK's config (com.bytedance.pangolin.empower.EPConfig): the builder keeps nothing.
package com.bytedance.pangolin.empower;

import app.core.GameCallbacks;

public final class EPConfig {
    public static final class Builder {
        public Builder appId(String appId) { return this; }
        public Builder excitingVideoId(String adId) { return this; }
        public Builder channel(String channel) { return this; }
        public Builder gameScheme(String scheme) { return this; }
        public Builder hostAppName(String name) { return this; }
        public Builder versionCode(int versionCode) { return this; }
        public Builder gameCallback(GameCallbacks callback) { return this; }
        /**
         * Unlike the SDK's, the built config holds none of the values set.
         */
        public EPConfig build() { return new EPConfig(); }
    }
}
