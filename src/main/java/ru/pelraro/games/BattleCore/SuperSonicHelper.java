package ru.pelraro.games.BattleCore;

import android.util.Log;

import com.supersonic.RewardedVideoNetwork;

/**
 * The game's side of the rewarded-video network.
 */
public class SuperSonicHelper {
    private static final String TAG = "SuperSonicHelper";

    public void init(String appKey, String userId) {
        RewardedVideoNetwork.init(appKey, userId, new RewardedVideoNetwork.Listener() {
            @Override
            public void onRewarded(String placementName) {
                Log.d(TAG, "rewarded for " + placementName);
            }

            @Override
            public void onShowFailed(String placementName) {
                Log.d(TAG, "no video to show for " + placementName);
            }
        });
    }

    public boolean isVideoAvailable() {
        return RewardedVideoNetwork.isVideoAvailable();
    }

    public void showRewardedVideo(String placementName) {
        RewardedVideoNetwork.showVideo(placementName);
    }
}
