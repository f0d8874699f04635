/*
 * Calls JniBridge's static entry points the way native code would and checks where each one lands.
 * Social requests become messages on SharedMessageDispatcher, and the permission check becomes
 * dialogs plus calls back into native code. CCPA choices, rewarded videos, gallery inserts and the
 * integration report to the server are checked as well. Every test begins with TestApp.start, so
 * native calls and server requests are read only from that start on. TestApp.idle and awaitNative
 * run the main looper so that work posted to the UI thread actually happens.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.supersonic.RewardedVideoNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import ru.pelraro.games.BattleCore.messages.Message;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.games.BattleCore.messages.SocialHelperMessage;

@RunWith(RobolectricTestRunner.class)
public class JniBridgeTest {

    @Test
    public void socialRequestsAreDispatchedAsMessages() throws Exception {
        TestApp.start();
        final List<String> heard = new ArrayList<>();
        // substring(20) drops a fixed 20-character prefix from social message types, so each entry
        // reads as request name, request id and payload (null when the call carried none).
        // tutorialCompleted arrives as another message type and keeps its whole type.
        SharedMessageDispatcher.Listener listener = (Message message) -> heard.add(message instanceof SocialHelperMessage
                ? message.getType().substring(20) + " " + ((SocialHelperMessage) message).getRequestId() + " "
                + ((SocialHelperMessage) message).getPayload() : message.getType());
        SharedMessageDispatcher.getInstance().addListener(listener);
        JniBridge.getUserId(1);
        JniBridge.login(2);
        JniBridge.logout(3);
        JniBridge.getFriendsIds(4);
        JniBridge.sendPost(5, "text");
        JniBridge.likePost(6, "p6");
        JniBridge.sharePost(7, "p7");
        JniBridge.checkLikeForPost(8, "p8");
        JniBridge.checkShareForPost(9, "p9");
        JniBridge.inviteFriends(10, "a,b");
        JniBridge.checkFriendsPermissions(11);
        JniBridge.loadPhotosForUsers(12, "c,d");
        JniBridge.tutorialCompleted();
        // The picture message is read by its own listener for its sender and path; the first
        // listener is removed beforehand, otherwise it would record that message too.
        SharedMessageDispatcher.Listener picture = (Message message) -> heard.add(((SocialHelperMessage) message).getSender()
                + " " + ((SocialHelperMessage) message).getPath());
        SharedMessageDispatcher.getInstance().removeListener(listener);
        SharedMessageDispatcher.getInstance().addListener(picture);
        JniBridge.sendPictureToSocialNet(13, "vk", "/pic.png");
        SharedMessageDispatcher.getInstance().removeListener(picture);

        // No looper is idled before this check, so each message must reach the listeners during
        // its own JniBridge call, in call order.
        assertEquals("[GET_USER_ID_REQUEST_FROM_USER 1 null, LOGIN_REQUEST_FROM_USER 2 null, LOGOUT 3 null, "
                + "GET_FRIENDS_IDS_REQUEST_FROM_USER 4 null, SEND_POST_REQUEST_FROM_USER 5 text, "
                + "LIKE_POST_REQUEST_FROM_USER 6 p6, SHARE_POST_REQUEST_FROM_USER 7 p7, "
                + "CHECK_LIKE_FOR_POST_REQUEST_FROM_USER 8 p8, CHECK_SHARE_FOR_POST_REQUEST_FROM_USER 9 p9, "
                + "INVITE_FRIEND_REQUEST_FROM_USER 10 a,b, CHECK_FRIENDS_PERMISSIONS 11 null, "
                + "LOAD_PHOTOS_FOR_USERS 12 c,d, CoreMessageType.TUTORIAL_COMPLETED, vk /pic.png]", heard.toString());
    }

    @Test
    public void permissionsAreExplainedAskedForAndNativeCodeHearsTheEnd() throws Exception {
        BattleCoreActivity activity = TestApp.start();
        List<String> ungranted = activity.getPermissions();
        assertTrue(ungranted.contains(Manifest.permission.GET_ACCOUNTS));

        JniBridge.checkPermissions();
        // checkPermissions must tell native code that a check is running before the user answers
        // the explaining dialog.
        TestApp.awaitNative("setCheckingAndroidPermissions(true)");
        AlertDialog explaining = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Localization.tr("LID Android permissions descr"), shadowOf(explaining).getMessage().toString());
        // Idling runs whatever work the click posted to the main looper, so the permission request
        // exists before it is read.
        explaining.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The request must ask for exactly the permissions that were not granted, in the same
        // order.
        assertEquals(ungranted, List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Only the first permission is refused (PERMISSION_DENIED, -1); the rest stay 0,
        // PERMISSION_GRANTED. One refusal is enough to bring up the dialog about features that
        // will not work.
        int[] refused = new int[ungranted.size()];
        refused[0] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                ungranted.toArray(new String[0]), refused);
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Without these permissions some features of the game will not work.",
                shadowOf(cancelled).getMessage().toString());
        // Native code must not hear that the check has ended while this dialog is still up; only
        // dismissing it and idling sends setCheckingAndroidPermissions(false).
        assertFalse(TestApp.nativeCalls().contains("setCheckingAndroidPermissions(false)"));
        cancelled.dismiss();
        TestApp.idle();
        TestApp.awaitNative("setCheckingAndroidPermissions(false)");
    }

    @Test
    public void nothingIsAskedWhenEveryPermissionIsGranted() throws Exception {
        BattleCoreActivity activity = TestApp.start();
        shadowOf(activity.getApplication()).grantPermissions(activity.getPermissions().toArray(new String[0]));
        JniBridge.checkPermissions();
        TestApp.idle();
        // The text has no "(true)" or "(false)" on purpose, so any call about the check fails the
        // test when nothing is missing.
        assertFalse(TestApp.nativeCalls().contains("setCheckingAndroidPermissions"));
    }

    @Test
    public void ccpaPreferenceGoesThroughTheGdprModule() throws Exception {
        TestApp.start();
        // With the server placing the user in the US, the CCPA button must be offered.
        TestApp.server().setCountry("US");
        assertTrue(JniBridge.shouldShowCCPAButton());
        // Each preference written is read straight back, once true and once false, so a fixed
        // answer cannot pass.
        JniBridge.setUserChangedCCPAPrefrences(true);
        assertTrue(JniBridge.getCurrentCCPAUserPrefrences());
        JniBridge.setUserChangedCCPAPrefrences(false);
        assertFalse(JniBridge.getCurrentCCPAUserPrefrences());
    }

    @Test
    public void aReadyRewardedVideoIsShownOnce() throws Exception {
        TestApp.start();
        StatisticsManager.authorize(7);
        TestApp.idle();
        assertFalse(JniBridge.isAvailableSupersonicVideo());
        RewardedVideoNetwork.setVideoReady(true);
        assertTrue(JniBridge.isAvailableSupersonicVideo());
        // A shown video is used up: after idling, none is available, and the helper has logged the
        // reward together with the placement passed in, here "chest".
        JniBridge.showSupersonicVideo("chest");
        TestApp.idle();
        assertFalse(JniBridge.isAvailableSupersonicVideo());
        assertTrue(ShadowLog.getLogsForTag("SuperSonicHelper").stream().anyMatch(item -> item.msg.equals("rewarded for chest")));
    }

    @Test
    public void aPictureIsCopiedIntoTheGallery() throws Exception {
        BattleCoreActivity activity = TestApp.start();
        File picture = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The bytes do not matter; only the file name is checked, as the DISPLAY_NAME of the
            // first row inserted through the content resolver.
            out.write(new byte[]{1, 2, 3});
        }
        JniBridge.sendPictureToGallery(picture.getPath());
        TestApp.idle();
        assertEquals("shot.png", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Test
    public void theIntegrationCheckReportsEachModule() throws Exception {
        TestApp.start();
        JniBridge.checkMRGSIntegration();
        // The report reaches the server asynchronously, so the test waits up to 5000 ms for the
        // checkIntegration request. Its modules object must then name the notifications, billing
        // and support modules.
        String modules = TestApp.server().awaitCall("checkIntegration", 5000).json().getJSONObject("modules").toString();
        assertTrue(modules, modules.contains("MRGSNotifications") && modules.contains("MRGSBilling")
                && modules.contains("MRGSMyGamesSupport"));
    }
}
