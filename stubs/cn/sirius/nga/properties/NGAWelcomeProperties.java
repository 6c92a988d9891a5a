package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the NGA ad SDK's welcome ad request (where the ad would go).
 */
public class NGAWelcomeProperties extends NGAProperties<NGAWelcomeListener> {
    public NGAWelcomeProperties(Activity activity, String appId, String posId, ViewGroup container) {
    }

    @Override
    public NGAdController controller() {
        return new NGAdController(getListener());
    }
}
