/*
 * Lifecycle module that the service starts: init builds the single MRGSMyGamesSupport from the
 * params' app id and the service's host and stores it in a volatile static field, which
 * getInstance and isInitialized read. Before init both report nothing; onAppStart does nothing.
 */
package games.my.mrgs.support;

import android.app.Activity;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.support.internal.SupportDiagnostic;

import java.util.Map;

import org.json.JSONObject;

/**
 * The support module of the service. It makes the app's MRGSMyGamesSupport: the support project is
 * the app's id, and the support server is the service's host.
 */
public final class MRGSMyGamesSupportModule extends MRGSLifecycleModule {
    /**
     * volatile, so a thread that reads it after init on another thread sees the object that was
     * built.
     */
    private static volatile MRGSMyGamesSupport instance;

    private MRGSMyGamesSupportModule() {
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Null until the service has started the module.
     */
    public static MRGSMyGamesSupport getInstance() {
        return instance;
    }

    @Override
    public String getBuild() {
        return String.valueOf(11363);
    }

    @Override
    public String getName() {
        return MRGSModules.MYGAMES_SUPPORT.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.0.0-a03";
    }

    @Override
    public boolean init(MRGService mrg, MRGServiceParams params,
                        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> modules,
                        Map<String, JSONObject> moduleJson) {
        MRGSIntegrationCheck.getDiagnosticInfo(SupportDiagnostic.class);
        // Every init replaces the instance; init always reports success.
        instance = new MRGSMyGamesSupport(params.getAppId(), ((MRGServiceImpl) mrg).getHost());
        return true;
    }

    @Override
    public void onAppStart(Activity activity) {
    }
}
