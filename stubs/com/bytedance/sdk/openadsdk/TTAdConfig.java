// Stand-in for the Pangle ad SDK's config (com.bytedance.sdk.openadsdk.TTAdConfig): the builder keeps nothing.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    public static final class Builder {
        public Builder appId(String appId) { return this; }
        public Builder useTextureView(boolean use) { return this; }
        public Builder appName(String name) { return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder allowShowNotify(boolean allow) { return this; }
        public Builder allowShowPageWhenScreenLock(boolean allow) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public Builder supportMultiProcess(boolean support) { return this; }
        public Builder needClearTaskReset(String... activities) { return this; }
        /**
         * build() gives a config with no fields, while the SDK's config carries every value set.
         */
        public TTAdConfig build() { return new TTAdConfig(); }
    }
}
