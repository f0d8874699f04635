/*
 * Connects the notifications feature to the SDK's module lifecycle and to its integration check.
 * init registers the notification diagnostic and passes the service params to
 * NotificationCenterImpl, and the center's result becomes the module's init result. On each app
 * start the stored push groups and the app's shown notifications are cleared. The integration
 * check reports whether notifications are in use and passes its raw response to the diagnostic.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;

import java.util.Map;

import org.json.JSONObject;

final class MRGSNotificationsModule extends MRGSLifecycleModule
        implements OnIntegrationInterceptor {

    private static final String KEY_USING_NOTIFICATIONS = "is_using_mrgs_notifications";

    @Override
    public String getBuild() {
        return String.valueOf(11363);
    }

    @Override
    public String getName() {
        return MRGSModules.NOTIFICATIONS.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.0.0-a03";
    }

    @Override
    public String getVersionString() {
        // For example, version 6.0.0-a03 with build 11363 gives "6.0.0-a03:11363".
        return getVersion() + ":" + getBuild();
    }

    @Override
    public boolean init(MRGService mrg, MRGServiceParams params,
                        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modules,
                        Map<String, JSONObject> moduleJson) {
        MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class);
        return NotificationCenterImpl.initialize(params);
    }

    @Override
    public void onAppStart(Activity activity) {
        if (NotificationCenterImpl.isInitialized()) {
            // This is skipped when the center never initialized, so in that case the grouping
            // store is neither created nor loaded.
            MRGSPushNotificationGrouping.instance(activity.getApplicationContext()).clearAll(activity);
        }
    }

    @Override
    public void onIntegrationResult(CheckIntegrationResult result) {
        MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class)
                .onIntegrationResult(result.getOriginalResponse());
    }

    @Override
    public void onInterceptRequest(CheckIntegrationRequest request) {
        // Sends 1 when the notification center is initialized and 0 otherwise, so a failed init
        // shows up in the integration request.
        request.addPostParam(
                KEY_USING_NOTIFICATIONS,
                NotificationCenterImpl.isInitialized() ? 1 : 0
        );
    }
}
