package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the NGA ad SDK's banner ad request (where the ad would go).
 */
public class NGABannerProperties extends NGAProperties<NGABannerListener> {
    public NGABannerProperties(Activity activity, String appId, String posId, ViewGroup container) {
    }

    @Override
    public NGAdController controller() {
        return new NGABannerController(getListener());
    }
}
