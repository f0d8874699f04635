/*
 * Base type of the modules that MRGServiceImpl makes by reflection. The service calls init once
 * per start, passing maps that it shares among all modules. It then calls onAppStart and onAppStop
 * as the count of the app's started activities rises from zero and falls back to it.
 */
package games.my.mrgs.internal;

import android.app.Activity;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * A module of the SDK that starts with the service and hears when the app comes to the front and
 * goes to the background.
 */
public abstract class MRGSLifecycleModule {

    public abstract String getBuild();

    public abstract String getName();

    public abstract String getVersion();

    /**
     * For example "6.0.0-a03:11363".
     */
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    /**
     * Gives false when the module cannot work; the service then leaves it out.
     */
    public abstract boolean init(MRGService mrg, MRGServiceParams params,
                                 Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modules,
                                 Map<String, JSONObject> moduleJson);

    /**
     * Called with the activity whose start took the count of started activities from zero to one.
     */
    public abstract void onAppStart(Activity activity);

    /**
     * Called when the app goes to the background (its last started activity stopped).
     */
    public void onAppStop(Activity activity) {
    }
}
