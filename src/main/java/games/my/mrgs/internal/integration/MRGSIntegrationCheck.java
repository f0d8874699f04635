/*
 * Runs the SDK integration check. checkIntegration maps each module's name to its version, lets
 * interceptor modules add to the request and queues it with the transfer manager. The listener it
 * registers passes the answer back to those modules and then prints the report. Diagnostics live
 * in a static map keyed by class and filled lazily by getDiagnosticInfo, while problems gather in
 * an instance list through addProblems. Both collections are locked on themselves, and logReport
 * reads whatever they hold at the moment the answer or the failure arrives.
 */
package games.my.mrgs.internal.integration;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSTransferManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks how the SDK is integrated into the app: the server reads what the modules send, the
 * modules read its answer, and every diagnostic's result and recommendations go to the log,
 * together with the problems that the parts reported.
 */
public final class MRGSIntegrationCheck {
    private static final String TAG = "[MRGSIntegrationCheck] ";
    private static final MRGSIntegrationCheck instance = new MRGSIntegrationCheck();
    /**
     * LinkedHashMap keeps the order in which each diagnostic was first asked for, so the report
     * lists the diagnostics in that order.
     */
    private static final Map<Class<? extends DiagnosticInfo>, DiagnosticInfo> diagnostics = new LinkedHashMap<>();

    /**
     * Each entry reads "tag: problem". Entries are only ever added, so a later report repeats the
     * earlier ones.
     */
    private final List<String> problems = new ArrayList<>();

    private MRGSIntegrationCheck() {
    }

    public static MRGSIntegrationCheck getInstance() {
        return instance;
    }

    /**
     * Each diagnostic is made once, through its private constructor, and kept.
     */
    public static <T extends DiagnosticInfo> T getDiagnosticInfo(Class<T> type) {
        // The lock covers the lookup, the creation and the put, so two threads asking for the same
        // class at once still share one instance.
        synchronized (diagnostics) {
            DiagnosticInfo info = diagnostics.get(type);
            if (info == null) {
                try {
                    // Needs a no-argument constructor of any visibility; a class without one, or
                    // whose constructor throws, ends in IllegalStateException.
                    Constructor<T> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    info = constructor.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot make " + type.getName(), e);
                }
                diagnostics.put(type, info);
            }
            // The cast cannot fail, because a key is only ever paired with an instance made from
            // that same class.
            return type.cast(info);
        }
    }

    public void addProblems(String tag, String problem) {
        synchronized (problems) {
            problems.add(tag + ": " + problem);
        }
    }

    /**
     * Sends the check with each module's own params and, when the answer comes, hands it to the
     * modules and logs the report. Without an answer the report is logged all the same.
     */
    public void checkIntegration(final List<MRGSLifecycleModule> modules) {
        CheckIntegrationRequest request = new CheckIntegrationRequest();
        // Sent as the "modules" POST param, with the module names as keys and their version
        // strings as values.
        MRGSMap versions = new MRGSMap();
        for (MRGSLifecycleModule module : modules) {
            versions.put(module.getName(), module.getVersionString());
            // Interceptors see the request before "modules" is added, so the params they add go in
            // first.
            if (module instanceof OnIntegrationInterceptor) {
                ((OnIntegrationInterceptor) module).onInterceptRequest(request);
            }
        }
        request.addPostParam("modules", versions);

        // Registered under the request's action before the request is queued.
        MRGSTransferManager.setListener(CheckIntegrationRequest.ACTION, new MRGSTransferManager.OnTransferListener() {
            @Override
            public void onTransferResult(MRGSMap sent, MRGSMap answer) {
                // Interceptors get the answer in the same order in which they got the request.
                CheckIntegrationResult result = new CheckIntegrationResult(answer);
                for (MRGSLifecycleModule module : modules) {
                    if (module instanceof OnIntegrationInterceptor) {
                        ((OnIntegrationInterceptor) module).onIntegrationResult(result);
                    }
                }
                // Runs only after every interceptor has read the answer.
                logReport();
            }

            @Override
            public void onTransferFail(MRGSMap sent, String cause) {
                // On failure the modules get no result; the cause becomes one extra problem in
                // this report only.
                logReport("MRGService: the server could not be reached (" + cause + ")");
            }
        });
        MRGSTransferManager.addToSendingBuffer(request);
    }

    /**
     * The failures are this check's own, so they go to its report alone.
     */
    private void logReport(String... failures) {
        List<DiagnosticInfo> infos;
        synchronized (diagnostics) {
            // A copy taken under the lock, so the getIntegrationResult and getRecommendations
            // calls below run without holding it, and a concurrent put cannot disturb the
            // iteration.
            infos = new ArrayList<>(diagnostics.values());
        }
        MRGSLog.d(TAG + "results:");
        for (DiagnosticInfo info : infos) {
            String result = info.getIntegrationResult();
            // An empty result prints no blank line.
            if (!result.isEmpty()) {
                MRGSLog.d(result);
            }
        }
        MRGSLog.d(TAG + "recommendations:");
        for (DiagnosticInfo info : infos) {
            String recommendations = info.getRecommendations();
            if (!recommendations.isEmpty()) {
                MRGSLog.d(recommendations);
            }
        }
        synchronized (problems) {
            List<String> all = new ArrayList<>(problems);
            // The failures go into a copy and never into the shared list, so a later report does
            // not print them again.
            all.addAll(Arrays.asList(failures));
            // With no problems the line reads "problems: none"; otherwise it ends after "problems:
            // " and each problem follows on its own line.
            MRGSLog.d(TAG + "problems: " + (all.isEmpty() ? "none" : ""));
            for (String problem : all) {
                MRGSLog.d(problem);
            }
        }
    }
}
