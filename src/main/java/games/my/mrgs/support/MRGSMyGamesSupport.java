/*
 * Client-side entry point for the MyGames support chat. It checks a user's unread tickets, files
 * and cancels account-deletion requests, and holds per-user settings such as credentials, custom
 * user id, branch and widget theme. The static checkTickets methods resolve the instance through
 * the module, do their checks on a background thread and post results to the main looper. Deletion
 * and cancellation calls put their callbacks in pending lists and send at most one server request
 * per batch. That batch is completed later by onRequestAccountDeletion or onCancelAccountDeletion,
 * which drain the list and call everyone back on the UI thread.
 */
package games.my.mrgs.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.support.internal.api.Callback;
import games.my.mrgs.support.internal.api.MRGSSupportApi;
import games.my.mrgs.support.internal.api.MRGSSupportApiImpl;
import games.my.mrgs.support.internal.api.Response;
import games.my.mrgs.support.internal.api.data.UnreadMessages;
import games.my.mrgs.support.internal.api.requests.UnreadMessagesRequest;
import games.my.mrgs.support.internal.common.MRGSSupportError;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MyGamesSupport chat.
 * <p>
 * Here we can track new messages, add social network authentication to get tickets history
 */
public final class MRGSMyGamesSupport {

    private static final String TAG = "MRGSMyGamesSupport";
    /**
     * Static, so one listener serves every instance. It is only used by the callback-less
     * checkTickets overload, and setting it again replaces the previous listener.
     */
    private static TicketListener mListener;

    /**
     * The user wasn't set.
     */
    public static final int ERROR_USER_NOT_SET = 1010;

    /**
     * Invalid projectId.
     */
    public static final int ERROR_PROJECT_ID_INVALID = 1011;

    /**
     * Unknown error of server.
     */
    public static final int UNKNOWN_ERROR = 1020;

    /**
     * Invalid parameters.
     */
    public static final int INVALID_PARAMS = 1021;

    /**
     * Network error, show error message.
     */
    public static final int NETWORK_ERROR = 1022;

    /**
     * Ticket not found by projectId.
     */
    public static final int TICKET_NOT_FOUND = 1023;

    /**
     * Social network credential (Facebook, MyGames)
     */
    public static final class Credential implements Parcelable {

        /**
         * Rebuilds credentials through the Parcel constructor, so parcelled credentials survive
         * Android IPC and saved state.
         */
        public static final Parcelable.Creator<Credential> CREATOR
            = new Parcelable.Creator<Credential>() {
            public Credential createFromParcel(Parcel in) {
                return new Credential(in);
            }

            public Credential[] newArray(int size) {
                return new Credential[size];
            }
        };


        private static final String J_NETWORK = "network";
        private static final String J_TOKEN = "token";
        public final SocialNetwork socialNetwork;
        public final String token;

        public enum SocialNetwork {
            FACEBOOK("fb"), MY_GAMES("mygames");
            final String shortName;

            SocialNetwork(String shortName) {
                this.shortName = shortName;
            }
        }

        public Credential(SocialNetwork socialNetwork, String token) {
            this.socialNetwork = socialNetwork;
            this.token = token;
        }

        /**
         * Reads fields in the same order writeToParcel writes them. The network is stored as its
         * ordinal, so reordering SocialNetwork breaks any parcel written before the change.
         */
        protected Credential(Parcel in) {
            socialNetwork = SocialNetwork.values()[in.readInt()];
            token = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Two credentials are equal when both the network and the token match, which lets
            // List.contains or removal by value find them.
            Credential that = (Credential) o;
            if (socialNetwork != that.socialNetwork) return false;
            return token.equals(that.token);
        }

        @Override
        public int hashCode() {
            int result = socialNetwork.hashCode();
            result = 31 * result + token.hashCode();
            return result;
        }

        /**
         * Serialises the network by its short name, so a FACEBOOK credential becomes network "fb"
         * plus the raw token.
         */
        public MRGSMap toMRGSMap() {
            MRGSMap map = new MRGSMap();
            map.put(J_NETWORK, socialNetwork.shortName);
            map.put(J_TOKEN, token);
            return map;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(socialNetwork.ordinal());
            dest.writeString(token);
        }
    }

    /**
     * Available support widget themes
     */
    public enum WidgetTheme {
        LIGHT("light-default"),
        DARK("dark-default"),
        DARK_ORANGE("dark-orange"),
        SYSTEM("");

        public final String themeName;

        WidgetTheme(String themeName) {
            this.themeName = themeName;
        }
    }

    public interface TicketCallback {
        void onTickets(int unread, MRGSError error);
    }

    public interface TicketListener {
        void onTicketResponse(boolean hasTickets);
    }

    private final MRGSSupportApi api;
    private String customUserId;
    private final List<Credential> credentials = new ArrayList<>();
    /**
     * Starts as true so the first check for any user always goes to the server. Together with
     * lastCheckTicketsForUser it caches a "user has no support history" answer, and both are
     * volatile because background threads write them.
     */
    private volatile boolean hasUserInSupport = true;
    private volatile String lastCheckTicketsForUser = null;
    private WidgetTheme widgetTheme = WidgetTheme.LIGHT;
    /**
     * Deletion callbacks waiting for the server. While the list is non-empty a request is in
     * flight, so later callers only join the wait.
     */
    private final List<BiConsumer<MRGSMyGamesSupportTicket, MRGSError>> deleteProfileCallbacks = new ArrayList<>();
    /**
     * Cancellation callbacks grouped by ticket id, so each ticket has its own in-flight request.
     */
    private final Map<Long, List<Consumer<MRGSError>>> cancelProfileDeletionCallbacks = new HashMap<>();
    private String supportBranch = "";

    /**
     * Package-private, so instances come from the module, which getInstance delegates to.
     */
    MRGSMyGamesSupport(String projectId, MRGSHost host) {
        api = new MRGSSupportApiImpl(projectId, host);
    }

    /**
     * Call this method to add social network authentication for current user
     *
     * @param credential {@link Credential} social network credential that we can use to contact with MyGames by it
     */
    public void addAuthentication(Credential credential) {
        // Appends without any duplicate check, and the list is not synchronised, so calls should
        // stay on one thread.
        credentials.add(credential);
    }

    /**
     * If you have more than one support tickets, then they are in different states,
     * you can cancel the deletion of your profile in any of them.
     */
    public void cancelAccountDeletionRequest(long ticketId, Consumer<MRGSError> callback) {
        MRGSLog.function();

        // Cancellation always uses the logged-in MRGS user and ignores customUserId. Both checks
        // below call back synchronously on the caller's thread.
        final String userId = MRGSUsers.getInstance().getCurrentUserId();
        if (MRGSStringUtils.isEmpty(userId)) {
            callback.accept(new MRGSError(MRGSMyGamesSupport.ERROR_USER_NOT_SET, "User wasn't set."));
            return;
        }

        if (ticketId <= 0) {
            callback.accept(new MRGSError(MRGSMyGamesSupport.INVALID_PARAMS, "ticketId cannot be zero or negative."));
            return;
        }

        // Coalesces calls per ticket. For ticket 42, the first call finds an empty list, adds
        // itself and sends the request. A second call before the reply only adds itself, and
        // onCancelAccountDeletion later answers both with the same error value.
        synchronized (cancelProfileDeletionCallbacks) {
            List<Consumer<MRGSError>> callbacks = cancelProfileDeletionCallbacks.get(ticketId);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                cancelProfileDeletionCallbacks.put(ticketId, callbacks);
            }

            if (callbacks.isEmpty()) {
                callbacks.add(callback);
                api.cancelProfileDeletion(userId, ticketId);
            } else {
                callbacks.add(callback);
            }
        }
    }

    /**
     * @return a copy of all added {@link Credential}
     */
    public List<Credential> getAuthentications() {
        // Hands out a snapshot, so callers cannot change the stored credentials through it.
        return new ArrayList<>(credentials);
    }

    /**
     * @return custom userId using for requests to tickets history
     */
    public String getCustomUserId() {
        return customUserId;
    }

    /**
     * The project id is the application's MRGS app id and is not the one passed to the
     * constructor.
     */
    public String getProjectId() {
        return MRGSApplication.getInstance().getAppId();
    }

    public String getSupportBranch() {
        return supportBranch;
    }

    public WidgetTheme getWidgetTheme() {
        return widgetTheme;
    }

    /**
     * notifyInDelay is milliseconds for Handler.postDelayed. The delay runs on the main looper,
     * and checkTickets then moves the work to a background thread.
     */
    public static void checkTicketsWithDelay(final Context context, final int notifyInDelay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                checkTickets(context);
            }
        }, notifyInDelay);
    }

    public static void checkTickets(final Context context) {
        // Any error is dropped silently, and only a successful check reaches the static
        // TicketListener, as unread greater than zero.
        checkTickets(context, new TicketCallback() {
            @Override
            public void onTickets(int unread, MRGSError error) {
                if (error != null) {
                    return;
                }
                boolean hasTickets = unread > 0;
                invokeListener(context, hasTickets);
            }
        });
    }

    /**
     * Request MyGamesSupport for unread tickets
     *
     * @param context  the application's context
     * @param callback the callback for future request
     */
    public static void checkTickets(final Context context, final TicketCallback callback) {
        MRGSLog.function();
        if (callback == null) {
            MRGSLog.error("MRGSMyGamesSupport checkTickets, callback cannot be null.");
            return;
        }


        // All checks and the network request run off the caller's thread. Every outcome, including
        // validation errors, comes back through invokeCallback on the main looper.
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                final MRGSMyGamesSupport mygames = getInstance();

                if (!MRGSMyGamesSupportModule.isInitialized() || mygames == null) {
                    final String errorMsg = "MRGSMyGamesSupport checkTickets called but MRGSMyGamesSupportModule not initialized";
                    MRGSLog.error(errorMsg);
                    MRGSError error = MRGSSupportError.newError(-1, errorMsg);
                    invokeCallback(context, 0, error, callback);
                    return;
                }
                final String projectID = mygames.getProjectId();
                if (MRGSStringUtils.isEmpty(projectID)) {
                    final String errorMsg = "MRGSMyGamesSupport checkTickets called but projectId was not set";
                    MRGSLog.error(errorMsg);
                    MRGSError error = MRGSSupportError.newError(MRGSMyGamesSupport.ERROR_PROJECT_ID_INVALID, errorMsg);
                    invokeCallback(context, 0, error, callback);
                    return;
                }
                String userId;
                // A non-empty custom user id takes priority over the logged-in MRGS user, so the
                // ticket history can be tied to an id the app chooses.
                if (MRGSStringUtils.isNotEmpty(mygames.getCustomUserId())) {
                    userId = mygames.getCustomUserId();
                } else {
                    userId = MRGSUsers.getInstance().getCurrentUserId();
                }

                if (MRGSStringUtils.isEmpty(userId)) {
                    MRGSMetrics.addMetric(-18, 0, 0, 3);
                    MRGSLog.error("MRGSMyGamesSupport checkTickets called but user not set");
                    String errorMessage = "MRGSMyGamesSupport checkTickets called but user not set";
                    MRGSError error = MRGSSupportError.newError(MRGSMyGamesSupport.ERROR_USER_NOT_SET, errorMessage);
                    invokeCallback(context, 0, error, callback);
                    return;
                }

                // Skips the network when the last server answer said this same user has no support
                // record, and reports 0 unread with no error. The skip ends when the user id
                // changes or setUserHasInSupport resets the flag.
                if (!mygames.hasUserInSupport && userId.equals(mygames.lastCheckTicketsForUser)) {
                    MRGSLog.d(TAG + " return unread messages 0 because there is no current user in MyGames Support");
                    invokeCallback(context, 0, null, callback);
                    return;
                }

                // Copied into a final local so the anonymous callback can record which user the
                // cached answer belongs to.
                final String finalUserId = userId;
                UnreadMessagesRequest.newRequest(projectID, userId)
                    .enqueue(new Callback<UnreadMessages>() {
                        @Override
                        public void onFailure(Throwable error) {
                            String errorMessage = "Fail to check user tickets in MyGamesSupport: " + error.getMessage();
                            MRGSLog.error(errorMessage);
                            MRGSError mrgsError = MRGSSupportError.newError(-1, errorMessage);
                            invokeCallback(context, 0, mrgsError, callback);
                        }

                        @Override
                        public void onResponse(Response<UnreadMessages> response) {
                            MRGSLog.d(TAG + " unread messages response: " + response);
                            // A response without data is still reported as success with 0 unread,
                            // and it leaves the cached user state untouched.
                            int unreadTickets = 0;
                            UnreadMessages data = response.getData();
                            if (data != null) {
                                unreadTickets = data.unread;
                                mygames.hasUserInSupport = data.hasUser;
                                mygames.lastCheckTicketsForUser = finalUserId;
                            }
                            invokeCallback(context, unreadTickets, null, callback);
                        }
                    });
            }
        });
    }

    public static MRGSMyGamesSupport getInstance() {
        return MRGSMyGamesSupportModule.getInstance();
    }

    /**
     * With a null context the result is dropped and the callback is never called. Otherwise it is
     * posted to that context's main looper.
     */
    private static void invokeCallback(final Context context, final int countNotifications, final MRGSError error, final TicketCallback callback) {
        if (context == null) {
            return;
        }
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            callback.onTickets(countNotifications, error);
            }
        });
    }

    /**
     * Reads mListener again on the main thread when the post runs, so the listener set at that
     * moment is the one notified.
     */
    private static void invokeListener(Context context, final boolean hasNotifications) {
        if (mListener == null) {
            return;
        }
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onTicketResponse(hasNotifications);
            }
        });
    }

    /**
     * Sets the listener notified about the result of tickets checks.
     */
    public static void setTicketListener(TicketListener listener) {
        mListener = listener;
    }

    /**
     * Takes a copy and clears the list under the lock before posting to the UI thread. The next
     * cancelAccountDeletionRequest for this ticket then sends a new request, and callbacks never
     * run while the lock is held. The ticket's map entry stays in place with an empty list.
     */
    public void onCancelAccountDeletion(long ticketId, final MRGSError error) {
        synchronized (cancelProfileDeletionCallbacks) {
            List<Consumer<MRGSError>> callbacks = cancelProfileDeletionCallbacks.get(ticketId);
            if (callbacks == null || callbacks.isEmpty()) {
                return;
            }
            final List<Consumer<MRGSError>> callbackCopy = new ArrayList<>(callbacks);
            callbacks.clear();

            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Consumer<MRGSError> callback : callbackCopy) {
                        callback.accept(error);
                    }
                }
            });
        }
    }

    /**
     * Delivers the {@link MRGSMyGamesSupportTicket} or the error to all pending deletion callbacks.
     */
    public void onRequestAccountDeletion(final MRGSMyGamesSupportTicket ticket, final MRGSError error) {
        // Every waiting caller gets the same ticket and error pair. Clearing the list re-arms
        // requestAccountDeletion, so its next call starts a fresh server request.
        synchronized (deleteProfileCallbacks) {
            final List<BiConsumer<MRGSMyGamesSupportTicket, MRGSError>> callbacksCopy =
                new ArrayList<>(deleteProfileCallbacks);
            deleteProfileCallbacks.clear();

            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    for (BiConsumer<MRGSMyGamesSupportTicket, MRGSError> cb : callbacksCopy) {
                        cb.accept(ticket, error);
                    }
                }
            });
        }
    }

    /**
     * Submits a request to delete the profile of the current user.
     *
     * @param callback The callback will be invoked with #MRGSMyGamesSupportTicket as a result.
     *                 Display this ticket for your user, so he will be able to contact
     *                 with MyGames.
     */
    public void requestAccountDeletion(BiConsumer<MRGSMyGamesSupportTicket, MRGSError> callback) {
        MRGSLog.function();

        // Like cancellation, deletion uses the logged-in MRGS user, not customUserId. The device's
        // OpenUDID is fetched asynchronously before anything is queued.
        final String userId = MRGSUsers.getInstance().getCurrentUserId();
        if (MRGSStringUtils.isEmpty(userId)) {
            callback.accept(null, new MRGSError(MRGSMyGamesSupport.ERROR_USER_NOT_SET, "User wasn't set."));
            return;
        }
        MRGSDevice
            .getInstance()
            .getOpenUDID(
                new MRGSDevice.CallbackOpenUDID() {
                    @Override
                    public void result(String openUDID) {
                        requestAccountDeletion(
                            userId, openUDID, callback);
                    }
                });
    }

    /**
     * @param customUserId using for requests to tickets history
     */
    public void setCustomUserId(String customUserId) {
        this.customUserId = customUserId;
    }

    /**
     * Sets the support branch, for apps that use more than one branch (for example google-play and amazon).
     */
    public void setSupportBranch(String supportBranch) {
        this.supportBranch = supportBranch;
    }

    /**
     * Marks the user as present in support, so the next tickets check is sent to the server.
     */
    public void setUserHasInSupport() {
        // Clears the cached "no user in support" answer, so the next checkTickets goes to the
        // server even for the same user.
        this.hasUserInSupport = true;
    }

    /**
     * Available themes can be set through this method.<br/>
     * <p><b>default:</b> WidgetTheme.LIGHT<p/>
     */
    public void setWidgetTheme(WidgetTheme widgetTheme) {
        this.widgetTheme = widgetTheme;
    }

    /**
     * Same coalescing as cancellation, but with one global list: while a deletion request is
     * pending, new callers wait for its result and no second request is sent.
     */
    private void requestAccountDeletion(
            String userId,
            String openUDID,
            BiConsumer<MRGSMyGamesSupportTicket, MRGSError> callback) {
        synchronized (deleteProfileCallbacks) {
            if (deleteProfileCallbacks.isEmpty()) {
                deleteProfileCallbacks.add(callback);
                api.deleteProfile(userId, openUDID);
            } else {
                deleteProfileCallbacks.add(callback);
            }
        }
    }
}
