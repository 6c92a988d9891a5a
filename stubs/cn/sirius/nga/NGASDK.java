package cn.sirius.nga;

import android.content.Context;

import cn.sirius.nga.properties.NGAProperties;
import cn.sirius.nga.shell.AdConfig;

/**
 * Stand-in for the NGA ad SDK, which no registry serves: init answers success, and loadAd tells
 * the properties' listener it requested an ad and is ready, handing it a controller. No real ad.
 */
public class NGASDK {
    public interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }

    public void init(Context context, AdConfig config, InitCallback callback) {
        callback.success();
    }

    public void loadAd(NGAProperties<?> properties) {
        properties.getListener().onRequestAd();
        properties.getListener().onReadyAd(properties.controller());
    }
}
