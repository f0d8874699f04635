/*
 * Obtains the app set ID from Google's AppSet API, waiting at most 15 seconds, and caches it in
 * one shared client. On first use getInfo calls fetchAppSetIdBlocking, which starts the SDK task,
 * hands a TaskRunner wrapped in a FutureTask to the client's single worker thread, and waits on
 * that future. The worker only polls the task, so it stays busy until the task finishes or the
 * wait is abandoned. getId and hasId read only the cached result and never start a fetch.
 */
package games.my.mrgs.internal.identifier.vendor;

import android.content.Context;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.identifier.IdClient;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class GoogleVendorIdClient implements IdClient {

    private static volatile IdClient instance = null;

    public static IdClient getClient() {
        IdClient localInstance = instance;
        if (localInstance == null) {
            synchronized (GoogleVendorIdClient.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new GoogleVendorIdClient();
                }
            }
        }
        return localInstance;
    }

    GoogleVendorIdClient() {
    }

    /**
     * One worker thread per client, so queued fetches run one at a time. The thread polls the task
     * until it completes or the fetch gives up waiting.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Blocks the caller for up to 15 seconds. On timeout, get throws TimeoutException and the poll
     * is cancelled. If the task fails, get throws ExecutionException wrapping the task's exception.
     */
    String fetchAppSetIdBlocking(final Context context) throws Exception, NoClassDefFoundError {
        // The SDK task is started here on the caller's thread; the worker thread only watches it.
        final Task<AppSetIdInfo> appSetIdTask = AppSet.getClient(context).getAppSetIdInfo();
        FutureTask<AppSetIdInfo> task = new FutureTask<>(new TaskRunner(appSetIdTask));
        executorService.submit(task);
        try {
            return task.get(15, TimeUnit.SECONDS).getId();
        } finally {
            // After a normal return the future is already done and this does nothing. After a
            // timeout or an interrupted wait, it interrupts the worker's sleep, ending the poll so
            // the worker is free for the next fetch.
            task.cancel(true);
        }
    }

    private volatile Info info = null;

    @Override
    public String getId() {
        return info != null ? info.getId() : null;
    }

    @Override
    public Info getInfo(final Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();
        Info res = this.info;
        if (res == null) {
            synchronized (this) {
                res = this.info;
                if (res == null) {
                    // The fetch runs while the lock is held, so a second caller waits up to 15
                    // seconds behind the first instead of starting its own. Any exception leaves
                    // info null, so a later call retries.
                    String vendorId = this.fetchAppSetIdBlocking(context);
                    this.info = res = new GoogleInfo(vendorId);
                }
            }
        }
        return res;
    }

    @Override
    public boolean hasId() {
        return info != null && info.getId() != null;
    }

    // Polls the task until it completes, then returns its result or rethrows its failure.
    private static class TaskRunner implements Callable<AppSetIdInfo> {
        final Task<AppSetIdInfo> task;

        private TaskRunner(Task<AppSetIdInfo> task) {
            this.task = task;
        }

        @Override
        public AppSetIdInfo call() throws Exception {
            while (!task.isComplete()) {
                // Checks twice a second, so a task that finishes at 1.2 seconds is noticed at
                // about 1.5 seconds.
                Thread.sleep(500);
            }
            if (task.isSuccessful()) {
                return task.getResult();
            }

            Exception e = task.getException();
            if (e != null) {
                throw e;
            }

            // Reached when the task completed without success and without an exception.
            throw new IllegalStateException();
        }
    }

    private static final class GoogleInfo implements Info {

        private final String vendorId;
        /**
         * Only the ID is kept from the AppSet result, so this is a constant false that feeds
         * toString, and isLimitAdTrackingEnabled returns false directly.
         */
        private final boolean isLimitAdTrackingEnabled = false;

        @Override
        public String getId() {
            return vendorId;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return false;
        }

        @Override
        public String toString() {
            return "GoogleVendor.Info{" +
                    "vendorId='" + vendorId + '\'' +
                    ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled +
                    '}';
        }

        private GoogleInfo(String vendorId) {
            this.vendorId = vendorId;
        }
    }
}
