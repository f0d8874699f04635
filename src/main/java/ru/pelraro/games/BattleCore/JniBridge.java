/*
 * Static bridge between native game code and Java services. Each social request becomes a
 * SocialHelperMessage holding an action string, the caller's requestId and an optional string
 * payload, passed to the shared SharedMessageDispatcher instance. The native declarations are the
 * calls back into native code, several of them taking a requestId as well. Other methods reach
 * BattleCoreActivity, its SuperSonicHelper or the MRGS GDPR and integration services. Work that
 * touches the UI is posted with runOnUiThread, and those methods depend on
 * BattleCoreActivity.getActivity() returning the current activity.
 */
package ru.pelraro.games.BattleCore;

import games.my.mrgs.MRGService;
import games.my.mrgs.gdpr.MRGSGDPR;

import java.util.List;

import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.games.BattleCore.messages.SocialHelperMessage;
import ru.pelraro.games.BattleCore.messages.TutorialCompleteMessage;

public class JniBridge {
    public static native void onApplicationStopped();

    /**
     * The social methods differ only in action string and payload; requestId is passed through
     * unchanged, matching the int requestId taken by callbacks such as setFriendsIds.
     */
    public static void getUserId(int requestId) {
        SocialHelperMessage message = new SocialHelperMessage("SocialHelperMessage.GET_USER_ID_REQUEST_FROM_USER", requestId, null);
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
    }

    public static void login(int requestId) {
        SocialHelperMessage message = new SocialHelperMessage("SocialHelperMessage.LOGIN_REQUEST_FROM_USER", requestId, null);
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
    }

    public static void logout(int requestId) {
        SocialHelperMessage message = new SocialHelperMessage("SocialHelperMessage.LOGOUT", requestId, null);
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
    }

    public static void getFriendsIds(int requestId) {
        SocialHelperMessage message = new SocialHelperMessage("SocialHelperMessage.GET_FRIENDS_IDS_REQUEST_FROM_USER", requestId, null);
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
    }

    /**
     * The post text travels as the payload; the like, share and check methods below pass a post id
     * instead.
     */
    public static void sendPost(int requestId, String text) {
        SocialHelperMessage message = new SocialHelperMessage("SocialHelperMessage.SEND_POST_REQUEST_FROM_USER", requestId, text);
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
    }

    public static void likePost(int requestId, String postId) {
        SocialHelperMessage message = new SocialHelperMessage("SocialHelperMessage.LIKE_POST_REQUEST_FROM_USER", requestId, postId);
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
    }

    public static void sharePost(int requestId, String postId) {
        SocialHelperMessage message = new SocialHelperMessage("SocialHelperMessage.SHARE_POST_REQUEST_FROM_USER", requestId, postId);
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
    }

    public static void checkLikeForPost(int requestId, String postId) {
        SocialHelperMessage message = new SocialHelperMessage("SocialHelperMessage.CHECK_LIKE_FOR_POST_REQUEST_FROM_USER", requestId, postId);
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
    }

    public static void checkShareForPost(int requestId, String postId) {
        SocialHelperMessage message = new SocialHelperMessage("SocialHelperMessage.CHECK_SHARE_FOR_POST_REQUEST_FROM_USER", requestId, postId);
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
    }

    /**
     * friendsIds is passed as one string payload and is not split or checked here.
     */
    public static void inviteFriends(int requestId, String friendsIds) {
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(new SocialHelperMessage("SocialHelperMessage.INVITE_FRIEND_REQUEST_FROM_USER", requestId, friendsIds));
    }

    public static void checkFriendsPermissions(int requestId) {
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(new SocialHelperMessage("SocialHelperMessage.CHECK_FRIENDS_PERMISSIONS", requestId, null));
    }

    /**
     * idsAsString is forwarded whole as the payload.
     */
    public static void loadPhotosForUsers(int requestId, String idsAsString) {
        SocialHelperMessage message = new SocialHelperMessage("SocialHelperMessage.LOAD_PHOTOS_FOR_USERS", requestId, idsAsString);
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
    }

    /**
     * Returns at once, without setting the native flag, when the activity reports no permissions
     * to request. Otherwise setCheckingAndroidPermissions(true) runs first on the calling thread,
     * and the request itself is posted to the UI thread with two fixed strings. The list is final
     * so the Runnable can capture it.
     */
    public static void checkPermissions() {
        final List<String> permissionsList = BattleCoreActivity.getActivity().getPermissions();
        if (permissionsList.isEmpty()) {
            return;
        }

        setCheckingAndroidPermissions(true);
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                BattleCoreActivity.getActivity().checkPermissions(permissionsList, "LID Android permissions descr", "LID Android permissions canceled");
            }
        });
    }

    public static boolean shouldShowCCPAButton() {
        MRGSGDPR mrgsgdpr = MRGSGDPR.getInstance();
        return mrgsgdpr.shouldShowCCPAButton(BattleCoreActivity.getActivity());
    }

    /**
     * Returns true when MRGS reports the stored CCPA preference as 0, and false for any other
     * value.
     */
    public static boolean getCurrentCCPAUserPrefrences() {
        MRGSGDPR mrgsgdpr = MRGSGDPR.getInstance();
        return mrgsgdpr.getCurrentCCPAUserPreference(BattleCoreActivity.getActivity()) == 0;
    }

    public static void setUserChangedCCPAPrefrences(boolean userChangedPrefrences) {
        MRGSGDPR mrgsgdpr = MRGSGDPR.getInstance();
        // true is stored as 0 and false as 1, the same sense getCurrentCCPAUserPrefrences reads
        // back.
        mrgsgdpr.setUserChangedCCPAPreferences(BattleCoreActivity.getActivity(), userChangedPrefrences ? 0 : 1);
    }

    public static native void setCheckingAndroidPermissions(boolean checking);

    /**
     * Queried on the calling thread, unlike showSupersonicVideo, which posts to the UI thread.
     */
    public static boolean isAvailableSupersonicVideo() {
        BattleCoreActivity activity = BattleCoreActivity.getActivity();
        SuperSonicHelper helper = activity.getSuperSonicHelper();
        return helper.isVideoAvailable();
    }

    public static void showSupersonicVideo(final String placementName) {
        BattleCoreActivity activity = BattleCoreActivity.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The activity and helper are looked up again when the Runnable runs on the UI
                // thread, not when it was posted.
                BattleCoreActivity activity = BattleCoreActivity.getActivity();
                SuperSonicHelper helper = activity.getSuperSonicHelper();
                helper.showRewardedVideo(placementName);
            }
        });
    }

    public static void showFyberVideo() {
    }

    public static void showFyberOffers() {
    }

    public static void showSupersonicOffers() {
    }

    public static void sendPictureToSocialNet(int requestId, String sender, String path) {
        // Uses the four-argument message form, which carries both the sender and the picture path.
        SocialHelperMessage message = new SocialHelperMessage("SocialHelperMessage.SEND_PICTURE", requestId, sender, path);
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(message);
    }

    public static void sendPictureToGallery(final String filepath) {
        // Posted to the UI thread, handing the file path unchanged to the activity.
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                BattleCoreActivity.getActivity().sendPictureToGallery(filepath);
            }
        });
    }

    public static void tutorialCompleted() {
        // Sends a TutorialCompleteMessage with no request id or payload.
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(new TutorialCompleteMessage());
    }

    public static void checkMRGSIntegration() {
        MRGService.getInstance().checkIntegration();
    }

    public static native boolean isPlayerOnDefaultLocation();

    public static native void setSocialNetState(int socialNetId, int state);

    public static native void setSocialNetUserId(int socialNetId, String userId, String userName);

    public static native void setFriendsIds(int requestId, String friendsIds);

    public static native void friendsWasInvitedEx(int requestId, String friendsIds);

    public static native void friendsWasInvited(int requestId);

    public static native void setPostLiked(int requestId, String postId, boolean liked);

    public static native void setPostShared(int requestId, String postId, boolean shared);

    public static native void loadUsersPhotosByUrls(int requestId, String urls);

    public static native void setSocialError(String error);
}
