/*
 * Connects the game to the MRGS SDK. Static entry points pass user login, purchases, product
 * lookups, metrics and the support dialog to MRGS singletons. An instance, registered as the MRGS
 * billing delegate, gets billing callbacks and hands results back through native methods and the
 * shared message dispatcher. initMRGS must run before any billing callback can reach this class,
 * because it starts the service and registers the delegate. Product info goes out as a
 * semicolon-separated SKU list and comes back as sku;price pairs posted to the GL thread. Failed
 * purchases are sorted by the prefix of their error text into game-error metrics.
 */
package ru.pelraro.games.BattleCore;

import android.util.Log;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.MRGSAdvert;
import games.my.mrgs.billing.MRGSBilling;
import games.my.mrgs.billing.MRGSBillingDelegate;
import games.my.mrgs.billing.MRGSBillingEntities;
import games.my.mrgs.billing.MRGSBillingProduct;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.support.MRGSMyGamesSupportDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

import ru.pelraro.games.BattleCore.messages.AuthorizationMessage;
import ru.pelraro.games.BattleCore.messages.PurchaseCompleteMessage;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;
import ru.pelraro.games.BattleCore.modules.FBTrackingModule;

public class StatisticsManager implements MRGSServerData.MRGSServerDataDelegate,
        MRGSBillingDelegate {

    /**
     * Every game error is reported under this one metric id, with the specific error code carried
     * in the dictionary id slot.
     */
    private static final int STATISTICS_METRIC_ID_GAME_ERROR = 204;

    public static final int MAX_VALID_NOTIFICATION_ID_REACHED = 1400;
    public static final int MAX_NOTIFICATION_ID_REACHED = 1401;
    /**
     * Matched against the start of a failed purchase's error text to choose BILLING_ERROR_MRGS.
     */
    private static String BILLING_ERROR_MRGS_PREFIX = "[MRGS]";
    public static int BILLING_ERROR_MRGS = 500;
    public static int BILLING_ERROR_GOOGLE = 501;
    public static int GET_GOOGLE_TOKEN_IO_EXCEPTION = 600;
    public static int GET_GOOGLE_TOKEN_AUTH_EXCEPTION = 601;
    public static int GENERAL_NATIVE_CRASH = 1424;
    private static int MRGS_LOG_BILLING_ERROR = 123;
    private static int MRGS_LOG_GET_GOOGLE_TOKEN = 124;

    public static int LOAD_LIBRARY_EXCEPTION = 510;
    /**
     * Matched against the start of a failed purchase's error text to choose BILLING_ERROR_GOOGLE,
     * but only if the MRGS prefix did not match first.
     */
    private static String BILLING_ERROR_GOOGLE_PREFIX = "[Billing]";

    /**
     * Reported when a failed purchase result carries no purchase item, so no SKU can be passed to
     * onPurchaseFail.
     */
    public static int PURCHASE_FAILED_ITEM_ZERO = 1425;

    private static String TAG = "StatisticsManager";

    private static MRGSAdvert admanFullscreen;
    private static MRGSAdvert admanShowcase;
    private static MRGSAdvert admanOfferwall;

    /**
     * Switches the MRGS user to the given id, passed as its decimal string, e.g. 42 becomes "42".
     */
    public static void authorize(int userId) {
        try {
            // The current user is logged out first so the new id replaces it rather than joining
            // an existing session.
            MRGSUsers.getInstance().logoutCurrentUser();
            MRGSUsers.getInstance().setUserId("" + userId);
            // A plain USER_REGISTERED notice is sent before the AuthorizationMessage that carries
            // the id, so listeners see both in that order.
            SharedMessageDispatcher.getInstance().dispatch("CoreMessageType.USER_REGISTERED");
            SharedMessageDispatcher.getInstance().dispatchCustomMessage(new AuthorizationMessage(userId));
        } catch (RuntimeException e) {
            // Runtime exceptions are logged and swallowed, so the ad loaders and Supersonic setup
            // below still run even when MRGS rejects the login.
            Log.d(StatisticsManager.class.getName(), e.getLocalizedMessage() == null ? "null" : e.getLocalizedMessage());
        }


        loadAdmanShowcase();
        loadAdmanOfferwallIfNeccessary();
        loadSupersonic(String.valueOf(userId));
    }

    public static void buy(String sku) {
        MRGSBilling.getInstance().buyItem(sku);
    }

    /**
     * The helper is initialised on the UI thread. Any exception is logged at error level, and a
     * missing message is logged as the text "null".
     */
    private static void loadSupersonic(final String userId) {
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BattleCoreActivity.getActivity().getSuperSonicHelper().init(Configuration.SUPERSONIC_APP_KEY, userId);
                } catch (Exception exc) {
                    Log.e(StatisticsManager.class.getName(), exc.getMessage() == null ? "null" : exc.getMessage());
                }
            }
        });
    }

    private static void loadAdmanShowcase() {
    }

    public static native void enableMyTargetShowcase(boolean enable);
    public static native void enableMyTargetOfferwall(boolean enable);

    /**
     * A null message is logged as the literal text "null" under the activity's tag.
     */
    public static void logMessage(String message) {
        Log.e(BattleCoreActivity.TAG, message == null ? "null" : message);
    }

    /**
     * skus is split on ';', so "a;b" requests products a and b. A null argument throws before any
     * request is made, and an empty string requests a single empty SKU.
     */
    public static void getProductsInfo(String skus) {
        Log.d(StatisticsManager.class.getName(), "getProductsInfo: " + skus);
        ArrayList<String> productsSkus = new ArrayList<>(Arrays.asList(skus.split(";")));
        MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();
        // Every SKU in one call is added under the same product type string, "cons".
        request.add(productsSkus, "cons");
        // The answer arrives asynchronously in onReceiveProductsResponse or onReceiveProductsError
        // on the registered delegate.
        MRGSBilling.getInstance().requestProductsInfo(request);
    }

    public static native void onPaymentEnd();

    public static native void setFastExchange();

    public static native void updateProducts(String purchaseData);

    public static boolean isBillingAvailable(){
        // Availability is checked against the Cocos2dx activity context rather than
        // BattleCoreActivity.getActivity().
        return MRGSBilling.getInstance().isBillingAvailable(Cocos2dxActivity.getContext());
    }

    public static native void onPurchaseFail(String sku);

    /**
     * The dialog is built and shown on the UI thread. The permission texts are localized, while
     * the connection-error texts are fixed English strings.
     */
    public static void openSupport() {
        BattleCoreActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSMyGamesSupportDialog supportDialog = new MRGSMyGamesSupportDialog(BattleCoreActivity.getActivity());
                supportDialog.setRequestRationalDialogParams(
                        Localization.tr("LID Android permissions header"),
                        Localization.tr("LID Android permissions get files"), android.R.style.Theme_Material_Light_Dialog_Alert);
                supportDialog.setRequestSettingsDialogParams(
                        Localization.tr("LID Android permissions header"),
                        Localization.tr("LID Android permissions open app settings descr"),
                        Localization.tr("LID Android permissions cancelled app settings"), android.R.style.Theme_Material_Light_Dialog_Alert);


                supportDialog.setErrorMessage("Could not load page");
                supportDialog.setErrorTitle("Connection error");
                supportDialog.setErrorButton("Ok");

                supportDialog.setFullscreen(true);
                supportDialog.show();
            }
        });

    }

    private static void loadAdmanOfferwallIfNeccessary(){
    }

    public static void showAdmanOffers(){
    }

    public static void showTapjoyOffers(){
    }

    public static void openMoreGames(){
    }

    public static void openFullscreen(){
    }


    /**
     * Always sends cost 1 and quantity 1, so a game error is counted once per call and
     * distinguished only by errorCode.
     */
    public static void sendGameErrorMetric(int errorCode) {
        StatisticsManager.sendMetric(STATISTICS_METRIC_ID_GAME_ERROR, 1, 1, errorCode);
    }

    /**
     * Exceptions from MRGS are swallowed and logged at debug level. The log labels cost, quantity
     * and dictionaryId as value, level and objectId.
     */
    public static void sendMetric(int metricId, int cost, int quantity, int dictionaryId) {
        try {
            MRGSMetrics.addMetric(metricId, cost, quantity, dictionaryId);
        } catch (Exception exc) {
            Log.d(StatisticsManager.class.getName(),
                    exc.getLocalizedMessage() + " metricId: " + metricId + " value: " + cost +
                            " level: " + quantity + " objectId: " + dictionaryId);
        }
    }

    public static void sendPlayerStatistics(int playerId, int countryId) {
        try {
            MRGSUsers.getInstance().sendPlayerStatistics(playerId, countryId);
        } catch (Exception exc) {
            Log.e(StatisticsManager.class.getName(), exc.getMessage() == null ? "null" : exc.getMessage());
        }
    }

    /**
     * The service is started before the billing delegate is set. If startup throws a
     * RuntimeException, the delegate is never registered and this instance receives no billing
     * callbacks.
     */
    public void initMRGS(BattleCoreActivity activity) {
        try {
            MRGService.service(activity, Configuration.MRGS_APP_ID, Configuration.MRGS_SECRET);
            MRGSBilling.getInstance().setDelegate(this);
            if (Configuration.MRGS_PUSH_ENABLED) {
                // This local-notification delegate only logs what it receives and what is clicked,
                // and it is installed only when push is enabled in Configuration.
                MRGSPushNotificationHandler.MRGSPushNotificationDelegate mrgsNotificationListener = new MRGSPushNotificationHandler.MRGSPushNotificationDelegate() {

                    @Override
                    public void receivedNotification(int notificationId, String title, String message, MRGSMap data, boolean isLocal) {
                        Log.d(TAG, "receivedNotification " + notificationId + " " + title + " " + message + " " + data);


                    }

                    @Override
                    public void clickOnNotification(int notificationId, String title, String message, MRGSMap data, boolean isLocal) {
                        Log.d(TAG, "clickOnNotification " + notificationId + " " + title + " " + message + " " + data);
                    }
                };

                MRGSNotificationCenter.getInstance().setLocalDelegate(mrgsNotificationListener);
            }
        } catch (RuntimeException rte) {
            Log.d(StatisticsManager.class.getName(), rte.getLocalizedMessage() == null ? "null" : rte.getLocalizedMessage());
        }
    }


    /**
     * Starts MRGS without registering any delegate, so purchases and product responses are not
     * routed to this instance.
     */
    public void initOnlyMrgsMetric(BattleCoreActivity activity) {
        try {
            MRGService.service(activity, Configuration.MRGS_APP_ID, Configuration.MRGS_SECRET);

        } catch (Exception exc) {
            Log.d(StatisticsManager.class.getName(), exc.getMessage() == null ? "null" : exc.getMessage());
        }
    }

    @Override
    public void onTransactionsRestoreCompleted() {

    }

    @Override
    public void onReceiveProductsResponse(MRGSBillingEntities.MRGSBankProductsResponse mrgsBankProductsResponse) {
        final List<MRGSBillingProduct> products = mrgsBankProductsResponse.getValidItems();
        // With a null or empty valid-items list, updateProducts is never called and the native
        // side keeps its previous product data.
        if (products != null && !products.isEmpty()) {
            final StringBuilder purchasesData = new StringBuilder();
            boolean isFirst = true;
            for (MRGSBillingProduct mrgsItemInfo : products) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    purchasesData.append(';');
                }
                purchasesData.append(mrgsItemInfo.getSku());
                purchasesData.append(';');
                purchasesData.append(mrgsItemInfo.getPrice());
            }

            // Posted to the GL thread so the native updateProducts runs on the renderer's thread
            // rather than the billing callback's thread.
            BattleCoreActivity.getActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    updateProducts(purchasesData.toString());
                }
            });
        }
    }

    @Override
    public void loadPromoBannersDidFinished(MRGSMap data) {
        //nothing
    }

    @Override
    public void loadServerDataDidFinished(MRGSMap data) {
        //nothing
    }

    @Override
    public void onReceiveProductsError(MRGSBillingEntities.MRGSBankProductsResponse mrgsBankProductsResponse) {

    }

    @Override
    public void onReceiveSuccessfulPurchase(MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        // The completion message goes out first, then the native fast-exchange hook, then Facebook
        // purchase logging. The purchase item is not null-checked here.
        SharedMessageDispatcher.getInstance().dispatchCustomMessage(new PurchaseCompleteMessage(purchaseResult));
        setFastExchange();
        FBTrackingModule.logPurchase(purchaseResult.getPurchaseItem().getSku());
    }

    @Override
    public void onReceiveCancelledPurchase(MRGSBillingEntities.MRGSBankPurchaseResult mrgsBankPurchaseResult) {

    }

    @Override
    public void onReceivePendingPurchase(MRGSBillingEntities.MRGSBankPurchaseResult mrgsBankPurchaseResult) {
        // A null result is logged with an empty SKU instead of throwing.
        Log.w(TAG, "purchaseIsPending " + (mrgsBankPurchaseResult != null ? mrgsBankPurchaseResult.getPurchaseItem().getSku() : ""));
    }

    @Override
    public void onReceiveFailedPurchase(MRGSBillingEntities.MRGSBankPurchaseResult purchaseResult) {
        MRGSError error = purchaseResult.getError();
        String errorMessage = (error != null ? error.getErrorText() : null);
        if (errorMessage != null && errorMessage.startsWith(BILLING_ERROR_MRGS_PREFIX)) {
            StatisticsManager.sendGameErrorMetric(StatisticsManager.BILLING_ERROR_MRGS);
        } else if (errorMessage != null && errorMessage.startsWith(BILLING_ERROR_GOOGLE_PREFIX)) {
            StatisticsManager.sendGameErrorMetric(StatisticsManager.BILLING_ERROR_GOOGLE);
        }
        // The native payment-end hook runs on every failure, before the SKU-specific failure hook.
        StatisticsManager.onPaymentEnd();
        if (purchaseResult.getPurchaseItem() != null) {
            onPurchaseFail(purchaseResult.getPurchaseItem().getSku());
        } else {
            // With no purchase item there is no SKU to report, so a PURCHASE_FAILED_ITEM_ZERO
            // metric is sent instead of calling onPurchaseFail.
            StatisticsManager.sendGameErrorMetric(StatisticsManager.PURCHASE_FAILED_ITEM_ZERO);
        }
    }


    /**
     * Only ends the MRGS session. Unlike authorize, it sends no message to the dispatcher.
     */
    public void logout() {
        MRGSUsers.getInstance().logoutCurrentUser();
    }
}
