package cn.sirius.nga.properties;

/**
 * Stand-in for the NGA ad SDK's banner ad controller.
 */
public class NGABannerController extends NGAdController {
    NGABannerController(NGAdListener listener) {
        super(listener);
    }
}
