package unnamed;

/** 原生广告管理器。The app shows no native ads, so there is nothing to release. */
public final class NativeAdManager {

    private static final NativeAdManager INSTANCE = new NativeAdManager();

    private NativeAdManager() {
    }

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }

    public void release() {
    }
}
