/*
 * Decides whether the COPPA dialog must be shown, then either opens it or reports a reason to the
 * global listener and a per-call callback. The decision uses locally stored flags, the agreement
 * state and the fetched country. setUp must supply a non-empty appId and secret before
 * showCoppaFlowIfNeed, which also creates the shared storage on first use from the activity's
 * application context. The API client is built once in the constructor, with providers made from
 * this instance. Email checks and sends run the request on a background thread and deliver the
 * result on the UI thread.
 */
package games.my.mrgs.coppa.internal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGService;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAException;
import games.my.mrgs.coppa.MRGSCOPPAParameters;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.coppa.internal.api.Callback;
import games.my.mrgs.coppa.internal.api.CoppaApi;
import games.my.mrgs.coppa.internal.api.CoppaApiImpl;
import games.my.mrgs.coppa.internal.data.MRGSCheckEmailResult;
import games.my.mrgs.coppa.internal.data.MRGSSendEmailResult;
import games.my.mrgs.coppa.internal.ui.CoppaDialog;
import games.my.mrgs.coppa.internal.ui.CoppaOptions;
import games.my.mrgs.gdpr.internal.AgreementCenter;
import games.my.mrgs.gdpr.internal.CountryFetcher;
import games.my.mrgs.gdpr.internal.data.Country;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CoppaIml extends MRGSCOPPA {

    /**
     * Codes that isUK accepts; a fetched country matching either one counts as in scope and leads
     * to the dialog being shown.
     */
    private static final String[] countryCodes = new String[]{"GB", "US"};

    /**
     * Error code put on every MRGSError built from a failed checkEmail or createEmail call, with
     * the exception message as text.
     */
    private static final int ERROR_NETWORK_REQUEST = 4;

    private final CoppaApi api;
    /**
     * Returned by getParameters; showCoppaFlowIfNeed reads its files and restrict flag afresh each
     * time it builds dialog options.
     */
    private final MRGSCOPPAParameters parameters = new COPPAParameters();

    /**
     * Copied into a local by showCoppaFlowIfNeed at call time, so replacing it later does not
     * change where an already started flow reports.
     */
    private OnShowResultListener listener;

    private String appId;
    private String appSecret;
    /**
     * Stays null until shouldShowCoppa or showCoppaFlowIfNeed passes a context; volatile makes the
     * lazily created instance visible to threads that read it without the lock.
     */
    private volatile CoppaStorage storage;

    /**
     * The cast requires MRGService.getInstance() to return an MRGServiceImpl; its host becomes the
     * API base.
     */
    public CoppaIml() {
        final AppIdProvider appIdProvider = new AppIdProvider(this);
        final AppSecretProvider appSecretProvider = new AppSecretProvider(this);
        final MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
        this.api = new CoppaApiImpl(appIdProvider, appSecretProvider, service.getHost());
    }

    /**
     * A failure wraps the exception message into an MRGSError. A success is parsed into a result
     * on the calling thread before the switch to the UI thread. A null callback drops the response
     * but the request is still made.
     */
    private void checkEmailsInternal(final List<String> emails, final OnResponseCallback<MRGSCheckEmailResult> callback) {
        api.checkEmail(emails, new Callback<JSONArray>() {
            @Override
            public void onFailure(final Exception exception) {
                if (callback != null) {
                    final MRGSError error = new MRGSError(ERROR_NETWORK_REQUEST, exception.getMessage());
                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final JSONArray array) {
                if (callback != null) {
                    final MRGSCheckEmailResult result = MRGSCheckEmailResult.from(array);
                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronized with a null check, so two racing callers create only one CoppaStorage and
     * register the app context only once.
     */
    private synchronized void initStorageOnce(final Context context) {
        if (storage == null) {
            MRGServiceImpl.setAppContext(context);
            storage = new CoppaStorage(context);
        }
    }

    /**
     * Builds a set from countryCodes on each call and checks exact, case-sensitive membership:
     * "US" gives true, "us" gives false.
     */
    private boolean isUK(final String countryCode) {
        Log.d(TAG, "isUK: " + countryCode);
        final Set<String> countrySet = new TreeSet<>(Arrays.asList(countryCodes));
        return countrySet.contains(countryCode);
    }

    /**
     * Same pattern as checkEmailsInternal, but for one address and an object response parsed into
     * a send result.
     */
    private void sendEmailInternal(final String email, final OnResponseCallback<MRGSSendEmailResult> callback) {
        api.createEmail(email, new Callback<JSONObject>() {
            @Override
            public void onFailure(final Exception exception) {
                if (callback != null) {
                    final MRGSError error = new MRGSError(ERROR_NETWORK_REQUEST, exception.getMessage());
                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(error);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(final JSONObject object) {
                if (callback != null) {
                    final MRGSSendEmailResult result = MRGSSendEmailResult.from(object);
                    MRGSThreadUtil.invokeInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * The first matching rule wins, and each branch calls the consumer exactly once. Every branch
     * but the last answers synchronously; the last answers whenever the country fetch completes.
     */
    private void shouldShowCoppaInternal(final BiConsumer<Boolean, MRGSCOPPAShowResult.Reason> consumer) {
        // Storage is null only if no context was ever passed in; this is reported as not shown
        // with UNKNOWN rather than as an error.
        if (storage == null) {
            Log.d(TAG, " shouldShowCoppaInternal: WARNING!!! Storage is null");
            consumer.accept(false, MRGSCOPPAShowResult.Reason.UNKNOWN);
            return;
        }

        if (storage.wasAcceptedAdultUser()) {
            consumer.accept(false, MRGSCOPPAShowResult.Reason.USER_OVERAGED);
            return;
        }

        // Any stored email entry means a verification still in progress, so the dialog is shown
        // again even for users who accepted an email before.
        if (storage.hasSavedPendingEmails()) {
            consumer.accept(true, MRGSCOPPAShowResult.Reason.UNKNOWN);
            return;
        }

        final AgreementCenter agreement = AgreementCenter.getInstance();

        // For a user who accepted an email earlier, a newer agreement version gives (true,
        // UNKNOWN); otherwise (false, NO_AGREEMENT_UPDATES).
        if (storage.hasAtLeastOneAcceptedEmail()) {
            if (agreement.hasNewAgreementVersion()) {
                consumer.accept(true, MRGSCOPPAShowResult.Reason.UNKNOWN);
            } else {
                consumer.accept(false, MRGSCOPPAShowResult.Reason.NO_AGREEMENT_UPDATES);
            }
            return;
        }

        if (agreement.isAgreementAcceptedAtLeastOnce()) {
            consumer.accept(false, MRGSCOPPAShowResult.Reason.AGREEMENT_ACCEPTED);
        } else {
            // A fetched "GB" gives (true, UNKNOWN); "DE" or no country gives (false,
            // OUTSIDE_SCOPE_COPPA).
            isUnderUk(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean underUk) {
                    consumer.accept(
                            underUk,
                            underUk ? MRGSCOPPAShowResult.Reason.UNKNOWN : MRGSCOPPAShowResult.Reason.OUTSIDE_SCOPE_COPPA
                    );
                }
            });
        }
    }

    /**
     * Returns at once; the request is started from a background thread and the callback runs on
     * the UI thread.
     */
    public void checkEmails(final List<String> emails, final OnResponseCallback<MRGSCheckEmailResult> callback) {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                checkEmailsInternal(emails, callback);
            }
        });
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Returns null before storage has been initialised by a call that passes a context.
     */
    public CoppaStorage getEmailStorage() {
        return storage;
    }

    @Override
    public MRGSCOPPAParameters getParameters() {
        return parameters;
    }

    /**
     * A null consumer returns without fetching. A null country or a null code counts as outside
     * scope.
     */
    public void isUnderUk(final Consumer<Boolean> consumer) {
        if (consumer == null) {
            return;
        }
        CountryFetcher.fetchCountry(new Consumer<Country>() {
            @Override
            public void accept(final Country country) {
                consumer.accept(country != null && country.country != null && isUK(country.country));
            }
        });
    }

    /**
     * Removes every stored COPPA key, including the adult and accepted-email flags; does nothing
     * while storage is still null.
     */
    public void reset() {
        if (storage != null) {
            storage.clear();
        }
    }

    /**
     * Returns at once; the send runs from a background thread and the callback runs on the UI
     * thread.
     */
    public void sendEmail(final String email, final OnResponseCallback<MRGSSendEmailResult> callback) {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                sendEmailInternal(email, callback);
            }
        });
    }

    @Override
    public void setOnShowResultListener(final OnShowResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void setUp(final String appId, final String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /**
     * Initialises storage from the given context before deciding, then passes on only the boolean
     * and drops the reason; a null consumer is allowed.
     */
    public void shouldShowCoppa(final Context context, final Consumer<Boolean> consumer) {
        initStorageOnce(context);
        shouldShowCoppaInternal(new BiConsumer<Boolean, MRGSCOPPAShowResult.Reason>() {
            @Override
            public void accept(final Boolean show, final MRGSCOPPAShowResult.Reason reason) {
                if (consumer != null) {
                    consumer.accept(show);
                }
            }
        });
    }

    @Override
    public void showCoppaFlowIfNeed(final Activity activity) {
        showCoppaFlowIfNeed(activity, null);
    }

    /**
     * Both the listener and the callback go into one ResultHandler, so every error and result
     * reaches each of them, the listener first.
     */
    @Override
    public void showCoppaFlowIfNeed(final Activity activity, final OnShowResultCallback callback) {

        final List<OnShowResultListener> listeners = new ArrayList<>();

        final OnShowResultListener listener = this.listener;
        if (listener != null) {
            listeners.add(listener);
        }
        if (callback != null) {
            listeners.add(new OnShowResultListenerAdapter(callback));
        }
        final ResultHandler resultHandler = new ResultHandler(listeners);

        // Checked before storage init because without an activity there is no context to build
        // storage from.
        if (activity == null) {
            Log.d("COPPA", "showCoppaFlowIfNeed, failed: activity cannot be null");
            ResultHandler.sendError(resultHandler, MRGSCOPPAException.activityNotFound());
            return;
        }

        // Runs before the appId check, so storage is ready even when that check then fails.
        initStorageOnce(activity.getApplicationContext());

        // Both values must be non-empty; without them the flow fails before any agreement or
        // country lookup.
        if (MRGSStringUtils.isEmpty(appId) || MRGSStringUtils.isEmpty(appSecret)) {
            Log.d("COPPA", "showCoppaFlowIfNeed, failed: appId and secret cannot be null or empty");
            ResultHandler.sendError(resultHandler, MRGSCOPPAException.appIdNotSet());
            return;
        }

        shouldShowCoppaInternal(new BiConsumer<Boolean, MRGSCOPPAShowResult.Reason>() {
            @Override
            public void accept(final Boolean show, final MRGSCOPPAShowResult.Reason reason) {
                // When showing, the reason is ignored; the dialog reports its own outcome through
                // resultHandler.
                if (show) {
                    CoppaOptions options = CoppaOptions.builder()
                            .setBirthdayFile(parameters.getBirthdayFile())
                            .setEmailFile(parameters.getEmailFile())
                            .setCheckFile(parameters.getCheckFile())
                            .setRestrictFile(parameters.getRestrictFile())
                            .setRestrictEnabled(parameters.isRestrictEnabled())
                            .build();
                    CoppaDialog.show(activity, options, resultHandler);
                } else {
                    // Not shown: the reason, e.g. USER_OVERAGED, is sent as the result to every
                    // registered receiver.
                    ResultHandler.sendResult(resultHandler, reason);
                }
            }
        });
    }
}
