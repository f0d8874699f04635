// Stand-in for the Supersonic rewarded-video ad network (an ad service; not rebuilt): there is no video unless
// a test's own call makes one ready; showing a ready video rewards the placement through the listener.
package com.supersonic;

public final class RewardedVideoNetwork {

    public interface Listener {
        void onRewarded(String placementName);

        void onShowFailed(String placementName);
    }

    private static Listener listener;
    private static volatile boolean isVideoReady;

    private RewardedVideoNetwork() {
    }

    public static synchronized void init(String appKey, String userId, Listener networkListener) {
        listener = networkListener;
    }

    public static boolean isVideoAvailable() {
        return isVideoReady;
    }

    /**
     * For tests only: makes one video ready to show.
     */
    public static void setVideoReady(boolean ready) {
        isVideoReady = ready;
    }

    public static synchronized void showVideo(String placementName) {
        if (listener == null) {
            return;
        }
        if (isVideoReady) {
            isVideoReady = false;
            listener.onRewarded(placementName);
        } else {
            listener.onShowFailed(placementName);
        }
    }
}
