/*
 * Gives each test the one shared backend server and a service started afresh from a new
 * Robolectric activity. The server is created lazily on the first call, and every call marks it
 * available again, so a test that turned it off does not pass that state on to the next test.
 */
package games.my.mrgs;

import android.app.Activity;

import backend.SdkServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the server stand-in once for the test run, and the service afresh for a test: the service
 * of an earlier test, with its old app context, is forgotten first.
 */
public final class TestService {
    private static SdkServer server;

    private TestService() {
    }

    public static synchronized SdkServer server() throws Exception {
        if (server == null) {
            server = SdkServer.start();
        }
        server.setAvailable(true);
        return server;
    }

    /**
     * Forgets the started service, so that the next start is a new one.
     */
    public static void forget() {
        MRGService.serviceParams = null;
    }

    /**
     * Starts the service from the activity's onCreate, as the app does, then starts the activity.
     */
    public static Activity start(MRGSPlatform platform) throws Exception {
        server();
        // The server is made available before the old service is forgotten and the new one starts,
        // so the new service finds the server up from the start.
        forget();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        MRGService.service(controller.get(), MRGServiceParams.init("test-app", "test-secret", platform));
        return controller.start().resume().get();
    }
}
