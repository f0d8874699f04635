/*
 * Runs the SDK service as one instance. start keeps the first params in the static serviceParams,
 * sets the app context and registers this object for the application's activity callbacks. On the
 * first call only, it also makes each module listed in MRGSModules. The callbacks keep a count of
 * started activities and a weak reference to the latest started or resumed activity. A count going
 * from 0 to 1 calls onAppStart on each started module, and a count falling back to 0 calls
 * onAppStop.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.CoreDiagnostic;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class MRGServiceImpl extends MRGService implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "[MRGService] ";
    private static final MRGServiceImpl instance = new MRGServiceImpl();

    private final MRGSHost host = new MRGSHost();
    private final List<MRGSLifecycleModule> modules = new ArrayList<>();
    private Application application;
    /**
     * Weak, so the service does not keep a finished activity alive; volatile because
     * getCurrentActivity reads it without a lock.
     */
    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Guarded by this; it changes in the activity callbacks and is reset when a new Application is
     * attached.
     */
    private int startedActivities;

    private MRGServiceImpl() {
    }

    /**
     * For a push that wakes the process before the app starts the service.
     */
    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Starts the service and each module of the build. A second call, made when the app's activity
     * is created again, keeps the started service and takes the new activity.
     */
    public static void start(Activity activity, MRGServiceParams params) {
        boolean isNew;
        synchronized (MRGServiceImpl.class) {
            // Decided under the class lock, so of two racing calls only one makes the modules; the
            // params of any later call are not kept.
            isNew = serviceParams == null;
            if (isNew) {
                serviceParams = params;
            }
        }
        setAppContext(activity);
        // Attached on every call, so the current activity is always the newest one passed in.
        instance.attach(activity);
        if (isNew) {
            MRGSLog.d(TAG + "started, app id " + params.getAppId() + ", platform " + params.getPlatform());
            MRGSIntegrationCheck.getDiagnosticInfo(CoreDiagnostic.class);
            instance.initModules(params);
        }
    }

    public static MRGServiceImpl getService() {
        return instance;
    }

    private void attach(Activity activity) {
        Application app = activity.getApplication();
        synchronized (this) {
            // Registering only for a new Application keeps the callbacks from being added twice,
            // which would count each activity twice.
            if (application != app) {
                if (application != null) {
                    application.unregisterActivityLifecycleCallbacks(this);
                }
                application = app;
                // Activities that started before registration are not counted; onActivityStopped
                // keeps the count from going below zero for them.
                startedActivities = 0;
                app.registerActivityLifecycleCallbacks(this);
            }
        }
        currentActivity = new WeakReference<>(activity);
    }

    private void initModules(MRGServiceParams params) {
        synchronized (modules) {
            modules.clear();
        }
        // One map of module params and one of module JSON are made for each start and passed to
        // every module in turn.
        Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams = new HashMap<>();
        Map<String, JSONObject> moduleJson = new HashMap<>();
        for (MRGSModules type : MRGSModules.values()) {
            MRGSLifecycleModule module;
            try {
                Constructor<?> constructor = Class.forName(type.className).getDeclaredConstructor();
                // Lets a module keep its no-argument constructor non-public.
                constructor.setAccessible(true);
                module = (MRGSLifecycleModule) constructor.newInstance();
            } catch (ClassNotFoundException e) {
                // A missing class means the module was left out of the build, so it is logged at
                // debug level. Any other reflective failure is logged as an error, and in both
                // cases the loop moves on to the next module.
                MRGSLog.d(TAG + type.moduleName + " is not in the build");
                continue;
            } catch (ReflectiveOperationException e) {
                MRGSLog.error(TAG + type.moduleName + " cannot be made", e);
                continue;
            }
            // A module whose init gives false is never added, so it gets no lifecycle calls.
            if (module.init(this, params, moduleParams, moduleJson)) {
                MRGSLog.d(TAG + module.getName() + " " + module.getVersionString() + " started");
                synchronized (modules) {
                    modules.add(module);
                }
            } else {
                MRGSLog.error(TAG + type.moduleName + " did not start");
            }
        }
    }

    public MRGSHost getHost() {
        return host;
    }

    /**
     * The params that the service was started with, null before; the platform in them is read
     * once, here.
     */
    public MRGServiceParams getParams() {
        return serviceParams;
    }

    @Override
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public synchronized boolean isAppActive() {
        return serviceParams != null && startedActivities > 0;
    }

    @Override
    public void checkIntegration() {
        MRGSIntegrationCheck.getInstance().checkIntegration(startedModules());
    }

    private List<MRGSLifecycleModule> startedModules() {
        synchronized (modules) {
            // Gives a copy, so modules run their callbacks outside the lock and a change to the
            // list can't disturb the loop.
            return new ArrayList<>(modules);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        boolean isAppStart;
        synchronized (this) {
            // Post-increment, so the start that finds 0 is the app start. For example: A starts (0
            // to 1, app start), B starts (1 to 2), A stops (2 to 1), B stops (1 to 0, app stop).
            isAppStart = startedActivities++ == 0;
        }
        if (isAppStart) {
            for (MRGSLifecycleModule module : startedModules()) {
                module.onAppStart(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean isAppStop;
        synchronized (this) {
            // When start runs after an activity has already started, that activity was not
            // counted. Its stop finds 0, leaves the count there and calls no onAppStop.
            isAppStop = startedActivities > 0 && --startedActivities == 0;
        }
        if (isAppStop) {
            for (MRGSLifecycleModule module : startedModules()) {
                module.onAppStop(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume also updates the current activity, so after returning to an activity that is
        // already started, that activity becomes the current one.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
