package cn.sirius.nga.properties;

/**
 * Stand-in for the NGA ad SDK's banner ad callbacks.
 */
public interface NGABannerListener extends NGAdListener {
}
