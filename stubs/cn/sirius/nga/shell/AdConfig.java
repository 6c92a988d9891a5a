/*
 * Keeps only the app id; the builder's showNotification and supportPersonalizedAd ignore their
 * flags.
 */
package cn.sirius.nga.shell;

/**
 * Stand-in for the NGA ad SDK's configuration and its builder.
 */
public class AdConfig {
    private String appId;

    public static class Builder {
        private final AdConfig config = new AdConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder showNotification(boolean show) {
            return this;
        }

        public Builder supportPersonalizedAd(boolean support) {
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}
