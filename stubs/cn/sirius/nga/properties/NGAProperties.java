package cn.sirius.nga.properties;

/**
 * Stand-in for the NGA ad SDK's ad request: who hears of it.
 */
public abstract class NGAProperties<L extends NGAdListener> {
    private L listener;

    public void setListener(L listener) {
        this.listener = listener;
    }

    public L getListener() {
        return listener;
    }

    public abstract NGAdController controller();
}
