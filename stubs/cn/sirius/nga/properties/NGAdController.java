package cn.sirius.nga.properties;

/**
 * Stand-in for the NGA ad SDK's controller of a loaded ad: each call answers its listener.
 */
public class NGAdController {
    private final NGAdListener listener;

    NGAdController(NGAdListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        listener.onShowAd();
    }

    public void closeAd() {
        listener.onCloseAd();
    }

    public void cancelAd() {
        listener.onCloseAd();
    }
}
