package cn.sirius.nga.properties;

/**
 * Stand-in for the NGA ad SDK's ad callbacks.
 */
public interface NGAdListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String message);
}
