/*
 * Carries one notification click from its PendingIntent to the right delegate. clickIntent packs
 * the push's id, title, message, payload as JSON, the local flag and, for a local push only, the
 * group id into the extras; onCreate reads them back, calls a delegate when the center can be
 * reached, starts the app's launch activity and finishes.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.utils.MRGSJson;

/**
 * Hands a click on a notification to its delegate (the click on a group of local pushes to the
 * group delegate), then opens the app. It has no view: a click starts an activity because Android
 * 12 and later let no receiver open the app.
 */
public class NotificationClickActivity extends Activity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_PAYLOAD = "dp";
    private static final String EXTRA_LOCAL = "isLocal";
    private static final String EXTRA_GROUP = "groupId";

    /**
     * shownId is the request code, so notifications shown under different ids get separate
     * PendingIntents; intents that differ only in their extras would otherwise match and replace
     * each other.
     */
    static PendingIntent clickIntent(Context context, int shownId, MRGSPushNotification push, boolean isLocal) {
        // Remote pushes always carry group 0, so only local pushes can reach the group branch in
        // onClick.
        Intent intent = new Intent(context, NotificationClickActivity.class)
                .putExtra(NotificationReceiver.EXTRA_ID, push.getId())
                .putExtra(EXTRA_TITLE, push.getTitle())
                .putExtra(EXTRA_MESSAGE, push.getMessage())
                .putExtra(EXTRA_PAYLOAD, push.getDeveloperPayload().asJsonString())
                .putExtra(EXTRA_LOCAL, isLocal)
                .putExtra(EXTRA_GROUP, isLocal ? push.getGroupId() : 0)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, shownId, intent, NotificationReceiver.FLAGS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no center the click reaches no delegate, but the app still opens.
        NotificationCenterImpl center = NotificationReceiver.center(this);
        if (center != null) {
            onClick(center, getIntent());
        }
        // getLaunchIntentForPackage is null when the app has no launcher activity; then nothing is
        // opened.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            startActivity(launch);
        }
        // Finishes at once, since the activity has nothing to show.
        finish();
    }

    private void onClick(NotificationCenterImpl center, Intent intent) {
        // A missing extra reads as 0, which for the group also means that there is no group.
        int id = intent.getIntExtra(NotificationReceiver.EXTRA_ID, 0);
        int groupId = intent.getIntExtra(EXTRA_GROUP, 0);
        boolean isLocal = intent.getBooleanExtra(EXTRA_LOCAL, false);
        // A non-zero group takes only the group path, so the single-push delegate and the click
        // tracking below are skipped.
        if (groupId != 0) {
            MRGSPushNotificationGrouping grouping = MRGSPushNotificationGrouping.instance(this);
            center.localGroupDelegate.clickOnNotificationGroup(groupId, grouping.getGroupIds(groupId),
                    grouping.getGroupPayloads(groupId), true);
            // Runs only after the delegate call, which needs the group's ids and payloads.
            grouping.remove(groupId);
            return;
        }
        if (!isLocal) {
            // Only remote clicks are tracked; a local click goes to its delegate without a
            // tracking call.
            NotificationTracker.trackClick(id);
        }
        MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate =
                isLocal ? center.localDelegate : MRGSPushNotificationHandler.getDelegate();
        delegate.clickOnNotification(id, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE),
                MRGSJson.mapWithString(intent.getStringExtra(EXTRA_PAYLOAD)), isLocal);
    }
}
