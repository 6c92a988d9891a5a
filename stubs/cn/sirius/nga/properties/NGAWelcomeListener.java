package cn.sirius.nga.properties;

/**
 * Stand-in for the NGA ad SDK's splash ad callbacks.
 */
public interface NGAWelcomeListener extends NGAdListener {
    void onTimeTickAd(long millisUntilFinished);
}
