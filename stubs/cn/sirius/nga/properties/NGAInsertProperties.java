package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the NGA ad SDK's insert ad request (where the ad would go).
 */
public class NGAInsertProperties extends NGAProperties<NGAInsertListener> {
    public NGAInsertProperties(Activity activity, String appId, String posId, ViewGroup container) {
    }

    @Override
    public NGAdController controller() {
        return new NGAInsertController(getListener());
    }
}
