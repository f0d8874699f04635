/*
 * Connects the app to Google Play Billing through one BillingClient. It loads SKU details,
 * launches purchase and subscription-replacement flows, sends purchased receipts to the MRGS
 * server for verification, then acknowledges or consumes them and reports each outcome to the
 * delegate through runOnUiThread. Any work that needs the service goes through
 * executeServiceRequest: it runs at once when the client is connected and ready, and otherwise
 * waits in googleRequestQueue until onBillingSetupFinished replays it. Purchases from
 * onPurchasesUpdated or restoreTransaction pass through proceedPurchase. Unrecorded PURCHASED ones
 * are parked in purchaseResults until the validation callback requestSuccess leads to acknowledge
 * or consume, and that step fires the success delegate. The maps, queues and flags below are
 * shared between UI-thread callbacks and invokeInBackground work.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsResponse;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankTransaction;
import games.my.mrgs.billing.internal.BillingDiagnostic;
import games.my.mrgs.billing.internal.MRGSPayLog;
import games.my.mrgs.billing.internal.PayloadStorage;
import games.my.mrgs.billing.internal.google.GoogleTransaction;
import games.my.mrgs.billing.internal.google.TransactionStorage;
import games.my.mrgs.internal.MRGSMobTrackingDispatcher;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSCollections;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class GoogleBilling extends MRGSBilling implements BillingStarter, PurchasesUpdatedListener,
    BillingClientStateListener, OnLifecycleListener, OnPurchaseValidationListener {
  /**
   * Format pattern whose single %s is filled with the calling activity's package name in
   * openSubscriptionManager.
   */
  public static final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions?package=%s";

  /**
   * Empty until setDelegate is called. Every call*Delegate method checks presence first, so
   * outcomes are dropped silently when no delegate is set.
   */
  private Optional<MRGSBillingDelegate> delegate = Optional.empty();

  /**
   * Records finished transactions per user. purchaseComplete checks it so that a transaction
   * already recorded for the current user is reported as successful without another server check.
   */
  private final TransactionStorage transactions = new TransactionStorage();
  /**
   * Keyed by SKU and filled only by addProductInfo after a products load. Buying, replacing or
   * restoring an SKU that isn't here ends in a failure report, and restoreTransaction does nothing
   * while this map is empty.
   */
  private final Map<String, MRGSGoogleBillingProduct> products = new ConcurrentHashMap<>();
  /**
   * Runnables waiting for a usable connection. They are replayed in insertion order by
   * proceedRequestQueue once setup finishes, whether setup succeeded or not.
   */
  private final ConcurrentLinkedQueue<Runnable> googleRequestQueue = new ConcurrentLinkedQueue<>();

  /**
   * Becomes true only when setup returns OK. It is cleared on disconnect, and when a replacement
   * flow reports SERVICE_DISCONNECTED, so that the next request queues itself and reconnects.
   */
  boolean connected;
  /**
   * Set while startConnection is pending so that connectToService doesn't start a second
   * connection. Both setup callbacks clear it.
   */
  private boolean connecting;
  /**
   * True from the start of restoreTransaction until the restore queue drains or turns out to be
   * empty. A second restore call is ignored while it is set.
   */
  private volatile boolean restoreTransactionRunning;
  /**
   * Purchases found by restoreTransaction. Each success, pending or failure report polls one
   * element off, whichever purchase it concerns, and the restore-complete callback fires when the
   * queue becomes empty. Cancellations don't poll.
   */
  private final ConcurrentLinkedQueue<Purchase> purchasesToBeRestored = new ConcurrentLinkedQueue<>();


  /**
   * Set by buyItemInternal and changeItemInternal before any validation. It lets cancel and error
   * callbacks that arrive without a purchase list name the product the user was buying.
   */
  private Optional<MRGSBankPurchaseRequest> currentPurchaseRequest = Optional.empty();
  /**
   * The result of each SKU sent for server verification, reported by its acknowledge or consume.
   */
  private final Map<String, MRGSBankPurchaseResult> purchaseResults = new ConcurrentHashMap<>();
  /**
   * Single thread that runs billingClient.startConnection, so connection starts happen one at a
   * time and off the caller's thread.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();
  /**
   * SKUs whose receipt has been buffered for server verification. sendRequestToServer skips an SKU
   * that is already listed, and the validation callbacks remove it again.
   */
  private final List<String> productsOnVerification = Collections.synchronizedList(new ArrayList<>());

  /**
   * Developer payload per SKU, stored before a flow starts so that later purchase, pending, cancel
   * and failure results can carry it.
   */
  final PayloadStorage payloads = new PayloadStorage();

  /**
   * When true, each successful products load is followed by restoreTransaction.
   */
  private boolean autoRestoreTransactions;

  final BillingClient billingClient;

  /**
   * Builds the client with pending purchases enabled and this object as its purchase listener. No
   * connection is made here; startConnection or onStart begins it.
   */
  GoogleBilling() {
    MRGSLog.d("MRGSGoogleBilling init");
    BillingClient.Builder builder = BillingClient.newBuilder(MRGService.getAppContext());
    builder.enablePendingPurchases();
    builder.setListener(this);
    billingClient = builder.build();
  }

  /**
   * Runs after the server has accepted a non-consumable purchase. It re-queries owned purchases of
   * the item's type and finds the one whose first SKU matches. If none is found it returns without
   * any report. An already acknowledged purchase is recorded and reported at once; otherwise it is
   * acknowledged first, and a failed acknowledge becomes a failure report.
   */
  private void acknowledgeBoughtItemAsync(final String purchaseData, final MRGSGoogleBillingProduct item) {
    MRGSLog.function();

    MRGSThreadUtil.invokeInBackground(new Runnable() {
      @Override
      public void run() {
        Purchase.PurchasesResult queryResult = billingClient.queryPurchases(
            !item.type.equals("subs") ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS);

        if (queryResult.getBillingResult().getResponseCode() != BillingResponseCode.OK) {
          String debugMessage = queryResult.getBillingResult().getDebugMessage();
          String errorText = MRGSStringUtils.isNotEmpty(debugMessage)
              ? "queryPurchases with debugMessage: " + debugMessage
              : "queryPurchases with responseCode: " + queryResult.getBillingResult().getResponseCode();

          MRGSError error = MRGSBillingError.GoogleBillingError(queryResult.getBillingResult().getResponseCode(), errorText);
          requestFail(error, item);
          return;
        }

        Optional<Purchase> purchaseOptional;
        List<Purchase> purchases = queryResult.getPurchasesList();
        if (purchases != null) {
          purchaseOptional = MRGSCollections.find(purchases,
              item.sku,
              new MRGSCollections.Predicate<Purchase, String>() {
                @Override
                public boolean match(Purchase purchase,
                                     String skuPredicate) {
                  return getSkuFromPurchase(purchase).equals(skuPredicate);
                }
              });
        } else {
          purchaseOptional = Optional.empty();
        }

        if (!purchaseOptional.isPresent())
          return;

        final Purchase purchase = purchaseOptional.get();
        // The order id and the current user id ("" when there is none) identify the stored
        // transaction for later lookups by the same user.
        final String purchaseToken = purchase.getOrderId();
        final String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
        final GoogleTransaction googleTransaction = new GoogleTransaction(purchaseToken, userId);
        boolean acknowledged = purchase.isAcknowledged();
        if (acknowledged) {
          transactions.write(googleTransaction);
          // The result comes from purchaseResults, filled by purchaseComplete. If there is no
          // entry, no success is reported.
          callPurchaseSuccessfulDelegate(Optional.ofNullable(purchaseResults.get(item.sku)));
        } else {
          AcknowledgePurchaseParams.Builder acknowledgePurchaseParamsBuilder = AcknowledgePurchaseParams.newBuilder();
          acknowledgePurchaseParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
          final AcknowledgePurchaseParams acknowledgePurchaseParams = acknowledgePurchaseParamsBuilder.build();

          billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
              transactions.write(googleTransaction);
              callPurchaseSuccessfulDelegate(Optional.ofNullable(purchaseResults.get(item.sku)));
            } else {
              String errorText;
              String debugMessage = billingResult.getDebugMessage();
              if (MRGSStringUtils.isNotEmpty(debugMessage)) {
                errorText = "onAcknowledgePurchaseResponse with debugMessage: " + debugMessage;
              } else {
                errorText = "onAcknowledgePurchaseResponse with responseCode: " + billingResult.getResponseCode();
              }

              MRGSError error = MRGSBillingError.GoogleBillingError(billingResult.getResponseCode(), errorText);
              requestFail(error, item);
            }
          });
        }
      }
    });
  }

  /**
   * A product with an SKU already in the map replaces the earlier entry.
   */
  final void addProductInfo(MRGSGoogleBillingProduct product) {
    MRGSLog.function();
    MRGSLog.d("add item sku: " + product.getSku() + "; item: " + product);
    products.put(product.getSku(), product);
    MRGSLog.d("size: " + products.size());
  }

  /**
   * Starts a one-time purchase. It checks, in this order, that the SKU is loaded, that an activity
   * exists, that a user is known and that the payload fits. The first failed check reports a
   * failure and stops. The outcome of the flow itself arrives later in onPurchasesUpdated.
   */
  private void buyItemInternal(MRGSBankPurchaseRequest request) {
    MRGSLog.function();
    MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).buyProduct();

    // Recorded before the checks, so even an early failure refers to this request.
    currentPurchaseRequest = Optional.of(request);
    Activity activity = MRGService.getInstance().getCurrentActivity();
    Optional<MRGSGoogleBillingProduct> opt = getProductInfoInternal(request.getProductId());

    if (!opt.isPresent()) {
      MRGSBillingProduct product = new BillingProduct(request.getProductId());
      requestFail(MRGSBillingError.MRGSBillingError(3, "Invalid SKU: " + request.getProductId()), product);
      return;
    }

    final MRGSGoogleBillingProduct product = opt.get();
    if (activity == null) {
      requestFail(MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: activity is null"), product);
      return;
    }

    final Optional<String> userIdOpt = MRGSUsers.getInstance().getCurrentUserIdOptional();
    if (!userIdOpt.isPresent()) {
      requestFail(MRGSBillingError.unknownUser(), product);
      return;
    }

    String developerPayload = request.getDeveloperPayload().orElse(null);
    if (developerPayload != null) {
      // The limit counts bytes in the default charset (UTF-8 on Android), not characters. For
      // example, 128 Cyrillic letters take 256 bytes and are rejected.
      byte[] bytes = developerPayload.getBytes();
      if (bytes.length > 255) {
        requestFail(MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: developerPayload length exceeded (MAX 255)"), product);
        return;
      }
    }

    payloads.putPayload(request.getProductId(), developerPayload);

    // Runs later, after reconnecting, if the client isn't ready yet; the activity and user id
    // captured above are used as they were at call time.
    executeServiceRequest(() -> {
      BillingMetrics.logPurchasingEvent();

      BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
      paramsBuilder.setSkuDetails(product.getSkuDetails());
      String obfuscatedAccountId = request.getObfuscatedAccountId(); // predefined id
      // With no account id given, the MD5 of the non-empty user id is used. With neither, no
      // account id is set.
      if (MRGSStringUtils.isEmpty(obfuscatedAccountId)
          && MRGSStringUtils.isNotEmpty(userIdOpt.get())) {
        obfuscatedAccountId = MRGS.md5(userIdOpt.get());
      }

      if (MRGSStringUtils.isNotEmpty(obfuscatedAccountId)) {
        MRGSLog.vp("setObfuscatedAccountId: " + obfuscatedAccountId);
        paramsBuilder.setObfuscatedAccountId(obfuscatedAccountId);
      }

      // A profile id is only passed together with an account id; on its own it is ignored.
      if (MRGSStringUtils.isNotEmpty(obfuscatedAccountId)
          && MRGSStringUtils.isNotEmpty(request.getObfuscatedProfileId())) {
        MRGSLog.vp("setObfuscatedProfileId: " + request.getObfuscatedProfileId());
        paramsBuilder.setObfuscatedProfileId(request.getObfuscatedProfileId());
      }

      BillingResult billingResult = billingClient.launchBillingFlow(activity, paramsBuilder.build());
      // Only an immediate launch failure is handled here. Cancellation and completion come through
      // onPurchasesUpdated.
      if (billingResult.getResponseCode() != BillingResponseCode.OK) {
        String errorText;
        String debugMessage = billingResult.getDebugMessage();
        if (MRGSStringUtils.isNotEmpty(debugMessage)) {
          errorText = "launchBillingFlow with debugMessage: " + debugMessage;
        } else {
          errorText = "launchBillingFlow with responseCode: " + billingResult.getResponseCode();
        }

        MRGSError error = MRGSBillingError.GoogleBillingError(billingResult.getResponseCode(), errorText);
        requestFail(error, product);
      }
    });
  }

  /**
   * Reports loaded products, then starts an automatic restore if it is enabled, so that the
   * restore finds the products it needs already in the map.
   */
  final void callLoadProductsFinishedDelegate(MRGSBankProductsResponse response) {
    MRGSThreadUtil.runOnUiThread(() -> {
      if (delegate.isPresent()) {
        delegate.get().onReceiveProductsResponse(response);
      }

      if (autoRestoreTransactions) {
        restoreTransaction();
      }
    });
  }

  final void callLoadProductsFinishedFailedDelegate(MRGSBankProductsResponse response) {
    MRGSThreadUtil.runOnUiThread(() -> {
      if (delegate.isPresent()) {
        delegate.get().onReceiveProductsError(response);
      }
    });
  }

  private void callPurchaseCanceledDelegate(MRGSBankPurchaseResult result) {
    MRGSThreadUtil.runOnUiThread(() -> {
      if (delegate.isPresent()) {
        delegate.get().onReceiveCancelledPurchase(result);
      }
    });
  }

  /**
   * Besides reporting the failure, counts it toward an ongoing restore.
   */
  private void callPurchaseFailedDelegate(MRGSBankPurchaseResult result) {
    MRGSThreadUtil.runOnUiThread(() -> {
      if (delegate.isPresent()) {
        delegate.get().onReceiveFailedPurchase(result);
      }

      callTransactionRestoreCompleteIfNeed();
    });
  }

  /**
   * Pending purchases also count toward an ongoing restore.
   */
  private void callPurchasePendingDelegate(MRGSBankPurchaseResult result) {
    MRGSThreadUtil.runOnUiThread(() -> {
      if (delegate.isPresent()) {
        delegate.get().onReceivePendingPurchase(result);
      }
      callTransactionRestoreCompleteIfNeed();
    });
  }

  /**
   * An empty result ends here: no delegate call and no restore progress.
   */
  private void callPurchaseSuccessfulDelegate(Optional<MRGSBankPurchaseResult> result) {
    if (!result.isPresent()) return;

    final MRGSBankPurchaseResult fResult = result.get();
    MRGSThreadUtil.runOnUiThread(() -> {
      if (delegate.isPresent()) {
        delegate.get().onReceiveSuccessfulPurchase(fResult);
      }
      callTransactionRestoreCompleteIfNeed();
    });
  }

  private void callTransactionRestoreComplete() {
    MRGSThreadUtil.runOnUiThread(() -> {
      if (delegate.isPresent()) {
        delegate.get().onTransactionsRestoreCompleted();
      }
    });
  }

  /**
   * With 3 restored purchases, completion fires after the third success, pending or failure
   * report, whichever purchases those reports concern.
   */
  private void callTransactionRestoreCompleteIfNeed() {
    if (restoreTransactionRunning) {
      purchasesToBeRestored.poll();
      if (purchasesToBeRestored.isEmpty()) {
        restoreTransactionRunning = false;
        callTransactionRestoreComplete();
      }
    }
  }

  /**
   * Replaces a subscription. Both SKUs must be loaded; otherwise a failure is reported with no
   * product. The payload is stored on the new product object and read from there by
   * changeItemInternal.
   */
  private void changeItem(String itemId, String itemOldId, String developerPayload) {
    MRGSLog.function();

    Optional<MRGSGoogleBillingProduct> itemOpt = getProductInfoInternal(itemId);
    Optional<MRGSGoogleBillingProduct> oldItemOpt = getProductInfoInternal(itemOldId);

    if (itemOpt.isPresent() && oldItemOpt.isPresent()) {
      MRGSGoogleBillingProduct item = itemOpt.get();
      MRGSGoogleBillingProduct oldItem = oldItemOpt.get();
      item.developerPayload = developerPayload;
      changeItemInternal(item, oldItem);
    } else {
      requestFail(MRGSBillingError.MRGSBillingError(3, "Sku can not be null"), null);
    }
  }

  /**
   * Works in two stages, each queued through executeServiceRequest. The first queries owned
   * subscriptions through invokeInBackground to find the old subscription's purchase token. The
   * second launches the replacement flow with that token. The result arrives in onPurchasesUpdated
   * like any purchase.
   */
  private void changeItemInternal(final MRGSGoogleBillingProduct product, final MRGSGoogleBillingProduct oldProduct) {
    final Activity activity = MRGService.getInstance().getCurrentActivity();
    if (activity == null) {
      requestFail(MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: activity is null"), product);
      return;
    }

    currentPurchaseRequest = Optional.of(new MRGSBankPurchaseRequest(product.getSku(), product.developerPayload));

    Optional<String> userIdOpt = MRGSUsers.getInstance().getCurrentUserIdOptional();
    if (!userIdOpt.isPresent()) {
      requestFail(MRGSBillingError.unknownUser(), product);
      return;
    }

    String developerPayload = product.developerPayload;
    if (developerPayload != null) {
      byte[] bytes = developerPayload.getBytes();
      if (bytes.length > 255) {
        requestFail(MRGSBillingError.MRGSBillingError(1, "[MRGS] ChangeItem: developerPayload length exceeded (MAX 255)"), product);
        return;
      }
    }

    executeServiceRequest(new Runnable() {
      @Override
      public void run() {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
          @Override
          public void run() {
            Purchase.PurchasesResult queryResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

            if (queryResult.getBillingResult().getResponseCode() != BillingResponseCode.OK) {
              String debugMessage = queryResult.getBillingResult().getDebugMessage();
              String errorText = MRGSStringUtils.isNotEmpty(debugMessage)
                  ? "queryPurchases with debugMessage: " + debugMessage
                  : "queryPurchases with responseCode: " + queryResult.getBillingResult().getResponseCode();

              MRGSError error = MRGSBillingError.GoogleBillingError(queryResult.getBillingResult().getResponseCode(), errorText);
              requestFail(error, oldProduct);
              return;
            }

            Optional<Purchase> purchaseOptional;
            List<Purchase> purchases = queryResult.getPurchasesList();
            if (purchases != null) {
              purchaseOptional = MRGSCollections.find(purchases,
                  oldProduct.sku,
                  new MRGSCollections.Predicate<Purchase, String>() {
                    @Override
                    public boolean match(Purchase purchase, String skuPredicate) {
                      // Matches the old SKU against every SKU in the purchase, not only the first
                      // as getSkuFromPurchase does.
                      return purchase.getSkus().contains(skuPredicate);
                    }
                  });
            } else {
              purchaseOptional = Optional.empty();
            }

            if (!purchaseOptional.isPresent()) {
              MRGSError error = MRGSBillingError.MRGSBillingError(
                  3,
                  "queryPurchases cannot return purchase token for old subscription");
              requestFail(error, oldProduct);
              return;
            }

            final Purchase purchase = purchaseOptional.get();
            // The payload is stored only once the old purchase is found, so a failure before this
            // point carries whatever payload was stored earlier for the SKU.
            payloads.putPayload(product.getSku(), product.developerPayload);
            executeServiceRequest(new Runnable() {
              @Override
              public void run() {
                BillingFlowParams.SubscriptionUpdateParams.Builder updateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                updateParamsBuilder.setOldSkuPurchaseToken(purchase.getPurchaseToken());
                updateParamsBuilder.setReplaceSkusProrationMode(1);
                BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = updateParamsBuilder.build();

                BillingFlowParams.Builder paramsBuilder = BillingFlowParams.newBuilder();
                paramsBuilder.setSkuDetails(product.getSkuDetails());
                paramsBuilder.setSubscriptionUpdateParams(subscriptionUpdateParams);
                BillingFlowParams flowParams = paramsBuilder.build();

                BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);

                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                  // Clearing connected makes isBillingAvailable false, so the next request queues
                  // itself and reconnects. The connecting flag is left as it is.
                  if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                    connected = false;
                  }

                  String errorText;
                  String debugMessage = billingResult.getDebugMessage();
                  if (MRGSStringUtils.isNotEmpty(debugMessage)) {
                    errorText = "launchBillingFlow with debugMessage: " + debugMessage;
                  } else {
                    errorText = "launchBillingFlow with responseCode: " + billingResult.getResponseCode();
                  }

                  MRGSError error = MRGSBillingError.GoogleBillingError(billingResult.getResponseCode(), errorText);
                  requestFail(error, product);
                }
              }
            });

          }
        });
      }
    });
  }

  /**
   * Starts a connection only when the client is neither connected nor connecting. The result
   * arrives in onBillingSetupFinished or onBillingServiceDisconnected, which clear connecting
   * again.
   */
  private void connectToService() {
    MRGSLog.d("MRGSGoogleBilling connectToService: connected=" + connected + " connecting=" + connecting);

    if (!connected && !connecting) {
      connecting = true;
      Log.d("MRGSGoogleBilling", "startConnection");
      executor.execute(() -> billingClient.startConnection(GoogleBilling.this));
    }
  }

  /**
   * Runs after the server accepts a consumable purchase. Consumables are always looked up among
   * in-app purchases by first SKU. A missing purchase ends silently, and a failed query or consume
   * becomes a failure report.
   */
  private void consumeBoughtItemAsync(final String purchaseInfo, final MRGSGoogleBillingProduct item) {
    MRGSLog.function();

    MRGSThreadUtil.invokeInBackground(new Runnable() {
      @Override
      public void run() {
        Purchase.PurchasesResult queryResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if (queryResult.getBillingResult().getResponseCode() == BillingResponseCode.OK) {
          Optional<Purchase> purchaseOptional;

          List<Purchase> purchases = queryResult.getPurchasesList();
          if (purchases != null) {
            purchaseOptional = MRGSCollections.find(purchases,
                item.sku,
                new MRGSCollections.Predicate<Purchase, String>() {
                  @Override
                  public boolean match(Purchase purchase, String skuPredicate) {
                    return getSkuFromPurchase(purchase).equals(skuPredicate);
                  }
                });
          } else {
            purchaseOptional = Optional.empty();
          }

          if (!purchaseOptional.isPresent())
            return;

          final Purchase purchase = purchaseOptional.get();
          ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
          consumeParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
          final ConsumeParams consumeParams = consumeParamsBuilder.build();

          billingClient.consumeAsync(consumeParams, (billingResult, outToken) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
              // Success is reported with the item's own result. Nothing fires if there is none.
              callPurchaseSuccessfulDelegate(Optional.ofNullable(purchaseResults.get(item.sku)));
            } else {
              String errorText;
              String debugMessage = billingResult.getDebugMessage();
              if (MRGSStringUtils.isNotEmpty(debugMessage)) {
                errorText = "consumeAsync with debugMessage: " + debugMessage;
              } else {
                errorText = "consumeAsync with responseCode: " + billingResult.getResponseCode();
              }

              MRGSError error = MRGSBillingError.GoogleBillingError(billingResult.getResponseCode(), errorText);
              requestFail(error, item);
            }
          });
        } else {
          String errorText;

          String debugMessage = queryResult.getBillingResult().getDebugMessage();
          if (MRGSStringUtils.isNotEmpty(debugMessage)) {
            errorText = "queryPurchases with debugMessage: " + debugMessage;
          } else {
            errorText = "queryPurchases with responseCode: " + queryResult.getBillingResult().getResponseCode();
          }

          MRGSError error = MRGSBillingError.GoogleBillingError(queryResult.getBillingResult().getResponseCode(), errorText);
          requestFail(error, item);
        }
      }
    });
  }

  /**
   * Any request that needs the service passes through here. The queued branch also triggers a
   * connection; queued work runs after setup even when setup failed.
   */
  final void executeServiceRequest(Runnable runnable) {
    if (isBillingAvailable()) {
      MRGSThreadUtil.runOnUiThread(runnable);
    } else {
      googleRequestQueue.add(runnable);
      connectToService();
    }
  }

  /**
   * A null id is checked first because ConcurrentHashMap throws on null keys. Unknown ids give an
   * empty result.
   */
  private Optional<MRGSGoogleBillingProduct> getProductInfoInternal(String itemId) {
    MRGSLog.function();

    MRGSGoogleBillingProduct item = null;
    if (itemId != null && products.containsKey(itemId)) {
      item = products.get(itemId);
    }

    MRGSLog.d("getProductInfoInternal item is: " + item);
    return Optional.ofNullable(item);
  }

  /**
   * Uses only the first SKU of a purchase, so multi-SKU purchases are matched and reported under
   * that one SKU.
   */
  private String getSkuFromPurchase(Purchase purchase) {
    return purchase.getSkus().get(0);
  }

  private void logPurchase(String item,
                           String purchaseData,
                           String purchaseSignature,
                           String developerPayload) {

    MRGSLog.vp("purchaseData = " + purchaseData);
    MRGSLog.vp("dataSignature = " + purchaseSignature);
    MRGSLog.vp("purchaseInfo = " + item);
    MRGSLog.vp("payload = " + developerPayload);
  }

  public static GoogleBilling newInstance() {
    return new GoogleBilling();
  }

  /**
   * PURCHASED goes on to verification, PENDING to the pending report and UNSPECIFIED_STATE to a
   * failure. Any other state value is ignored.
   */
  private void proceedPurchase(final Purchase purchase) {
    MRGSLog.function();
    int state = purchase.getPurchaseState();
    switch (state) {
      case Purchase.PurchaseState.UNSPECIFIED_STATE:
        requestFail(MRGSBillingError.MRGSBillingError(Purchase.PurchaseState.UNSPECIFIED_STATE, "proceedPurchase UNSPECIFIED_STATE"),
            getProductInfo(getSkuFromPurchase(purchase)));
        break;
      case Purchase.PurchaseState.PURCHASED:
        purchaseComplete(purchase);
        break;
      case Purchase.PurchaseState.PENDING:
        purchasePending(purchase);
        break;
    }
  }

  private void proceedPurchasesAsync(final List<Purchase> purchases) {
    MRGSLog.function();
    // The list is copied before going to invokeInBackground so later changes to the caller's list
    // don't affect this loop.
    final LinkedList<Purchase> tmp = new LinkedList<>(purchases);
    MRGSThreadUtil.invokeInBackground(() -> {
      for (Purchase purchase : tmp) {
        proceedPurchase(purchase);
      }
    });
  }

  /**
   * When Google returns the affected purchases, each one gets its own failure report, using a bare
   * product when its SKU isn't loaded. Without a list, one failure is reported for the product of
   * the current request, or with no product when there is none.
   */
  private void proceedPurchasesError(Optional<List<Purchase>> purchases, int responseCode, String message) {
    MRGSLog.function();
    MRGSLog.error("proceedPurchasesError: " + message);

    if (purchases.isPresent()) {
      List<Purchase> fPurchases = purchases.get();

      for (Purchase purchase : fPurchases) {
        MRGSError error = MRGSBillingError.GoogleBillingError(responseCode, message);
        Optional<MRGSGoogleBillingProduct> item = getProductInfoInternal(getSkuFromPurchase(purchase));
        requestFail(error, item.isPresent() ? item.get() : new BillingProduct(getSkuFromPurchase(purchase)));
      }
    } else {
      MRGSError error = MRGSBillingError.GoogleBillingError(responseCode, message);
      Optional<MRGSGoogleBillingProduct> item = getProductInfoInternal(currentPurchaseRequest.isPresent() ? currentPurchaseRequest.get().getProductId() : "");

      requestFail(error, item.isPresent() ? item.get() : null);
    }
  }

  /**
   * Takes a snapshot and empties the queue before replaying, so a request that queues itself again
   * while running isn't replayed in the same pass. Each runnable is posted with runOnUiThread in
   * order.
   */
  private void proceedRequestQueue() {
    final LinkedList<Runnable> list = new LinkedList<>(googleRequestQueue);
    googleRequestQueue.clear();

    while (!list.isEmpty()) {
      MRGSThreadUtil.runOnUiThread(list.poll());
    }
  }

  /**
   * Handles a PURCHASED purchase of a loaded SKU. It writes the transaction id, raw purchase info
   * and token onto the shared product object, logs the purchase and dispatches it to the tracker.
   * Then it either reports success right away for a transaction already recorded for this user, or
   * parks the result and sends the receipt for verification. An unknown SKU is reported as a
   * failure.
   */
  private void purchaseComplete(Purchase purchase) {
    MRGSLog.function();

    Optional<MRGSGoogleBillingProduct> itemOpt = getProductInfoInternal(getSkuFromPurchase(purchase));

    if (itemOpt.isPresent()) {
      MRGSGoogleBillingProduct item = itemOpt.get();
      String purchaseInfo = item.getSkuDetailsOriginalJson();
      String purchaseData = purchase.getOriginalJson();
      String signature = purchase.getSignature();
      String developerPayload = payloads.getPayload(getSkuFromPurchase(purchase)).orElse("");

      logPurchase(purchaseInfo, purchaseData, signature, developerPayload);

      sendPurchaseToTracker(purchaseInfo, purchaseData, signature);

      MRGSBankTransaction transaction = BankTransaction.fromPurchase(purchase);

      item.transactionId = transaction.getTransactionIdentifier();
      item.rawPurchaseInfo = transaction.getRawPurchaseResult();
      item.purchaseToken = purchase.getPurchaseToken();

      Optional<MRGSBankPurchaseResult> purchaseResultOptional = Optional.of(new BankPurchaseResult(
          item.getSku(),
          item,
          transaction,
          developerPayload));

      String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
      if (transactions.isExist(transaction.getTransactionIdentifier(), userId)) {
        callPurchaseSuccessfulDelegate(purchaseResultOptional);
      } else {
        // The result is reported later by the acknowledge or consume callback of its SKU.
        purchaseResults.put(item.getSku(), purchaseResultOptional.get());
        sendRequestToServer(purchase, item, developerPayload);
      }
    } else {
      MRGSError error = MRGSBillingError.MRGSBillingError(3, "[MRGS] purchaseComplete. Ошибка при покупке item is null");
      requestFail(error, getProductInfo(getSkuFromPurchase(purchase)));
    }
  }

  /**
   * Reports a pending purchase with its stored payload. An SKU that isn't loaded still gets a bare
   * product, so the delegate always receives a product.
   */
  private void purchasePending(Purchase purchase) {
    MRGSBankTransaction transaction = BankTransaction.fromPurchase(purchase);

    Optional<MRGSGoogleBillingProduct> billingProduct = getProductInfoInternal(getSkuFromPurchase(purchase));

    MRGSBillingProduct itemInfo = billingProduct.isPresent() ? billingProduct.get() : new BillingProduct(getSkuFromPurchase(purchase));
    String developerPayload = payloads.getPayload(getSkuFromPurchase(purchase)).orElse("");
    callPurchasePendingDelegate(new BankPurchaseResult(getSkuFromPurchase(purchase), itemInfo, transaction, developerPayload));
  }

  private void sendPurchaseToTracker(String productInfo, String purchaseData, String signature) {
    MRGSMobTrackingDispatcher.dispatchPurchase(productInfo, purchaseData, signature);
  }

  /**
   * Builds one receipt-check request and puts it in the transfer buffer; the reply arrives through
   * requestSuccess or requestFail. The receipt is a JSON map holding the signature and the
   * original purchase JSON.
   */
  private void sendRequestToServer(Purchase purchase, MRGSGoogleBillingProduct item, String developerPayload) {
    if (productsOnVerification.contains(getSkuFromPurchase(purchase))) {
      return;
    }

    MRGSMap receipt = new MRGSMap()
        .addObject("signature", purchase.getSignature())
        .addObject("data", purchase.getOriginalJson());

    String receiptString = MRGSJson.stringWithMap(receipt);
    String productInfo = item.getSkuDetailsOriginalJson();
    String purchaseData = purchase.getOriginalJson();
    String signature = purchase.getSignature();

    MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(false);

    request.setGooglePurchaseInfo(productInfo, purchaseData, signature);
    if (item.getSkuDetails().getPriceAmountMicros() > 0 && !MRGSStringUtils.isEmpty(item.getSkuDetails().getPriceCurrencyCode())) {
      // Converts micros to units, for example 1990000 micros / 1000000 = 1.99. A zero amount or
      // an empty currency code falls back to item.price.
      request.setPrice(item.getSkuDetails().getPriceAmountMicros() / 1000000.0, item.getSkuDetails().getPriceCurrencyCode());
    } else {
      request.setPrice(item.price);
    }
    request
        .setProductDescription(item.description)
        .setProductTitle(item.title)
        .setProductSku(item.sku)
        .setTransactionReceipt(receiptString)
        .setTransactionId(item.transactionId)
        .setDeveloperPayload(developerPayload)
        .setQuantity(purchase.getQuantity())
        .setBilling("google");

    String userId;
    // For "cons" items the user is taken from the stored payload when it has one, and otherwise
    // from the current user, then "".
    if (item.type.equals("cons")) {
      userId = payloads.retrieveUserFromPayload(getSkuFromPurchase(purchase)).orElse(MRGSUsers.getInstance().getCurrentUserIdOptional().orElse(""));
    } else {
      userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
    }

    request.setUserId(userId);

    // A purchase without an order id is flagged as a promo purchase.
    if (MRGSStringUtils.isEmpty(purchase.getOrderId())) {
      request.setPromoFlag(true);
    }

    if (item.hasIntroductoryPrice()) {
      // The introductory price is converted the same way as the main price, for example 990000
      // micros becomes 0.99 with the regular currency code. Otherwise the formatted introductory
      // price string is sent.
      if (item.getSkuDetails().getIntroductoryPriceAmountMicros() > 0 && !MRGSStringUtils.isEmpty(item.getSkuDetails().getPriceCurrencyCode())) {
        request.addOfferPrice(item.getSkuDetails().getIntroductoryPriceAmountMicros() / 1000000.0, item.getSkuDetails().getPriceCurrencyCode());
      } else {
        request.addOfferPrice(item.getSkuDetails().getIntroductoryPrice());
      }
    }
    request.setProductType(item.type);

    MRGSLog.vp("billing params2Send = " + request.build());
    // Marked only after the request is built, and before buffering, so a second purchase update
    // for the same SKU is skipped until a validation callback clears it.
    productsOnVerification.add(getSkuFromPurchase(purchase));
    MRGSTransferManager.addToSendingBuffer(request);
    MRGSLog.d("информация о товаре отправлена");
  }

  /**
   * With a purchase list, one cancel report is made per purchase. Without one, a single cancel is
   * built from the current request with error code 0; its product is null and its SKU "" when no
   * request was made.
   */
  private void userCanceledPurchases(Optional<List<Purchase>> purchases) {
    MRGSLog.function();

    if (purchases.isPresent()) {
      List<Purchase> fPurchases = purchases.get();

      for (Purchase purchase : fPurchases) {
        final String sku = getSkuFromPurchase(purchase);

        MRGSBankTransaction transaction = BankTransaction.fromPurchase(purchase);

        Optional<MRGSGoogleBillingProduct> billingProduct = getProductInfoInternal(sku);

        MRGSBillingProduct itemInfo;

        if (billingProduct.isPresent()) {
          itemInfo = billingProduct.get();
        } else {
          itemInfo = new BillingProduct(sku);
        }

        String developerPayload = payloads.getPayload(sku).orElse("");
        callPurchaseCanceledDelegate(new BankPurchaseResult(itemInfo.getSku(), itemInfo, transaction, developerPayload));
      }
    } else {
      MRGSBillingProduct itemInfo = currentPurchaseRequest.isPresent() ? new BillingProduct(currentPurchaseRequest.get().getProductId()) : null;
      String sku = itemInfo != null ? itemInfo.getSku() : "";

      MRGSError error = MRGSBillingError.MRGSBillingError(0, "User canceled purchase");
      Optional<String> developerPayload = currentPurchaseRequest.isPresent() ? currentPurchaseRequest.get().getDeveloperPayload() : Optional.of("");
      // A request without a payload gives an empty Optional, which becomes "" here.
      if (developerPayload == null || !developerPayload.isPresent()) {
        developerPayload = Optional.of("");
      }

      callPurchaseCanceledDelegate(new BankPurchaseResult(
          sku,
          itemInfo,
          error,
          developerPayload.get()));
    }
  }

  @Override
  public void autoRestoreTransactions(boolean auto) {
    MRGSLog.d("autoRestoreTransactions is " + (auto ? "enabled" : "disabled"));
    autoRestoreTransactions = auto;
  }

  @Override
  public void buyItem(String itemID) {
    MRGSLog.function();
    buyItem(itemID, "");
  }

  @Override
  public MRGSBillingProduct getProductInfo(String productID) {
    return getProductInfoInternal(productID).orElse(null);
  }

  @Override
  public boolean isBillingAvailable(Context context) {
    MRGSLog.function();
    return isBillingAvailable();
  }

  /**
   * Reconnects at once only while the app is active; otherwise onStart reconnects later. The
   * connecting flag is cleared so connectToService doesn't skip the attempt.
   */
  @Override
  public void onBillingServiceDisconnected() {
    MRGSLog.d("MRGSGoogleBilling onBillingServiceDisconnected");
    connecting = false;
    connected = false;

    if (MRGService.getInstance().isAppActive()) {
      connectToService();
    }
  }

  /**
   * The queue is replayed even when setup failed, so callers waiting in it still get an answer:
   * isBillingAvailable reports false, and service calls fail through their own error paths.
   */
  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    connecting = false;
    connected = billingResult.getResponseCode() == BillingResponseCode.OK;

    if (!connected) {
      MRGSLog.d("MRGSGoogleBilling can not connect to billing service " + billingResult.getDebugMessage());
    } else {
      MRGSLog.d("MRGSGoogleBilling onBillingSetupFinished");
    }

    proceedRequestQueue();
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    MRGSLog.function();

    // An OK code with a null list falls into the generic error branch below.
    if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
      BillingMetrics.logPurchasedEvent();
      proceedPurchasesAsync(purchases);
    } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
      BillingMetrics.logCanceledEvent();
      userCanceledPurchases(Optional.ofNullable(purchases));
    } else {
      BillingMetrics.logFailedEvent();

      String errorText;
      String debugMessage = billingResult.getDebugMessage();
      if (MRGSStringUtils.isNotEmpty(debugMessage)) {
        errorText = "onPurchasesUpdated with debugMessage: " + debugMessage;
      } else {
        errorText = "onPurchasesUpdated with responseCode: " + billingResult.getResponseCode();
      }
      proceedPurchasesError(Optional.ofNullable(purchases), billingResult.getResponseCode(), errorText);
    }
  }

  @Override
  public void onStart() {
    connectToService();
  }

  @Override
  public void onStop() {
    MRGSLog.function();
  }

  @Override
  public void openSubscriptionManager(Activity activity) {
    // For example, a package name of com.example.game produces the subscriptions page URL for that
    // package.
    String url = String.format(PLAY_STORE_SUBSCRIPTION_URL, activity.getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    activity.startActivity(intent);
  }

  @Override
  public void redeemPromoCode(String promoCode) {
    Activity activity = MRGService.getInstance().getCurrentActivity();
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/redeem?code=" + promoCode));

    // Without a current activity, nothing opens and nothing is reported.
    if (activity != null) {
      activity.startActivity(intent);
    }

  }

  /**
   * Validation failure from the server. A null SKU falls back to the current request. A known SKU
   * is removed from the verification list; otherwise the whole list is cleared so no SKU stays
   * blocked.
   */
  @Override
  public void requestFail(int responseCode, String message, String sku, MRGSMap params) {
    if (sku == null) {
      sku = currentPurchaseRequest.isPresent() ? currentPurchaseRequest.get().getProductId() : null;
    }

    Optional<MRGSGoogleBillingProduct> product = this.getProductInfoInternal(sku);

    if (product.isPresent()) {
      productsOnVerification.remove(sku);
    } else {
      productsOnVerification.clear();
    }

    requestFail(MRGSBillingError.MRGSBillingError(responseCode, message), product.isPresent() ? product.get() : null);
  }

  /**
   * An empty request fails at once. Otherwise a SkuDetailsCollector is created and started once
   * the client is ready. Loaded products are added to the map before the delegate sees them.
   */
  @Override
  public void requestProductsInfo(final MRGSBankProductsRequest request) {
    MRGSLog.function();
    MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).loadProducts();
    if (request.isEmpty()) {
      callLoadProductsFinishedFailedDelegate(BankProductsResponse.newInstance(MRGSBillingError.MRGSBillingError(3, "productsRequest with empty products")));
      return;
    }

    executeServiceRequest(() -> new SkuDetailsCollector(request, billingClient, new SkuDetailsCollector.MRGSSkuDetailsListener() {
      @Override
      public void onSkuDetailsError(final MRGSError error) {
        MRGSThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            callLoadProductsFinishedFailedDelegate(BankProductsResponse.newInstance(error));
          }
        });
      }

      @Override
      public void onSkuDetailsResponse(final List<MRGSGoogleBillingProduct> items) {
        MRGSThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            for (MRGSGoogleBillingProduct item: items) {
              addProductInfo(item);
            }

            callLoadProductsFinishedDelegate(BankProductsResponse.newInstance(items));
          }
        });
      }
    }).collect());
  }

  /**
   * Validation success from the server. When the SKU is missing, it is recovered from the Google
   * item JSON in the sent parameters. A known SKU moves on to acknowledge or consume; an unknown
   * one clears the verification list and is reported as a failure.
   */
  @Override
  public void requestSuccess(String purchase, String sku, MRGSMap params) {
    MRGSLog.function(true);
    MRGSLog.d("MRGSGoogleBilling requestSuccess answer: " + purchase);

    MRGSMap sendingParams = (MRGSMap) params.get(MRGSRequest.SENDING_PARAMS);

    if (MRGSStringUtils.isEmpty(sku) && sendingParams != null) {
      String googleItem = (String) sendingParams.get(MRGSRequest.BankCheckReceipt.GOOGLE_ITEM);
      if (!MRGSStringUtils.isEmpty(googleItem)) {
        sku = BillingProduct.createWithPurchaseInfo(googleItem).getSku();
      }

    }

    Optional<MRGSGoogleBillingProduct> product = this.getProductInfoInternal(sku);

    if (product.isPresent()) {
      productsOnVerification.remove(sku);
      requestSuccess(purchase, product.get());
    } else {
      productsOnVerification.clear();
      requestFail(MRGSBillingError.MRGSBillingError(3, "Unknown sku: " + sku), new BillingProduct(sku));
    }
  }

  /**
   * Re-runs every owned in-app purchase and subscription through proceedPurchase. It needs loaded
   * products, since unknown SKUs fail. A purchase type whose query fails is skipped with only a
   * log line. With nothing owned, completion is reported immediately.
   */
  @Override
  public void restoreTransaction() {
    MRGSLog.function();
    MRGSIntegrationCheck.getDiagnosticInfo(BillingDiagnostic.class).restoreTransactions();
    if (products.isEmpty()) {
      MRGSLog.d("restoreTransaction called but products list is empty");
      return;
    }

    if (restoreTransactionRunning) {
      MRGSLog.d("restoreTransaction is already running");
      return;
    }

    restoreTransactionRunning = true;
    executeServiceRequest(() -> {
      MRGSThreadUtil.invokeInBackground(() -> {
        purchasesToBeRestored.clear();
        String[] types = new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS};
        for (String type : types) {
          Purchase.PurchasesResult queryResult = billingClient.queryPurchases(type);
          if (queryResult.getBillingResult().getResponseCode() == BillingResponseCode.OK) {
            purchasesToBeRestored.addAll(queryResult.getPurchasesList());
          } else {
            MRGSLog.d("restoreTransaction: " + queryResult.getBillingResult().getDebugMessage());
          }
        }

        if (purchasesToBeRestored.isEmpty()) {
          MRGSLog.d("restoreTransaction list is empty");
          restoreTransactionRunning = false;
          callTransactionRestoreComplete();
          return;
        }

        for (Purchase purchase : purchasesToBeRestored) {
          proceedPurchase(purchase);
        }
      });
    });
  }

  /**
   * Passing null removes the delegate, and outcomes are then dropped.
   */
  @Override
  public void setDelegate(MRGSBillingDelegate callback) {
    MRGSLog.function();
    delegate = Optional.ofNullable(callback);
  }

  @Override
  public void startConnection() {
    connectToService();
  }

  /**
   * Requires both the flag set by setup and the client's own readiness, so a client that dropped
   * without a disconnect callback still counts as unavailable.
   */
  private boolean isBillingAvailable() {
    final boolean available = connected && billingClient.isReady();
    MRGSLog.d("isBillingAvailable: " + available);
    return available;
  }

  /**
   * A null SKU is reported as a failure with no product; an empty payload string is passed on as
   * given.
   */
  @Override
  public void buyItem(String itemID, String developerPayload) {
    MRGSLog.function();
    if (itemID == null) {
      requestFail(MRGSBillingError.MRGSBillingError(3, "Sku can not be null"), null);
    } else {
      buyItemInternal(new MRGSBankPurchaseRequest(itemID, developerPayload));
    }
  }

  /**
   * When the client isn't ready, the callback waits for setup to finish and then reports
   * availability as it stands, which is false if setup failed. A null callback only triggers the
   * connection.
   */
  @Override
  public void isBillingAvailable(final Context context, final MRGSBillingAvailableCallback callback) {
    if (isBillingAvailable()) {
      if (callback != null) {
        callback.onAvailable(isBillingAvailable());
      }
    } else {
      executeServiceRequest(() -> {
        MRGSThreadUtil.runOnUiThread(() -> {
          if (callback != null) {
            callback.onAvailable(isBillingAvailable());
          }
        });
      });
    }
  }

  /**
   * Every failure ends here. The error text is logged and sent to the server, then a failed result
   * with the SKU's stored payload is reported. That report also counts toward an ongoing restore.
   */
  final void requestFail(final MRGSError error, final MRGSBillingProduct item) {
    MRGSLog.function(true);
    MRGSPayLog.log("requestFail", "Answer from server " + error.getErrorText(), item);
    MRGSPayLog.instance().sendToServer(error.getErrorText());

    String sku = item != null ? item.getSku() : "";
    MRGSBankTransaction transaction = BillingUtils.toTransaction(item);
    Optional<String> payloadOpt = payloads.getPayload(item != null ? item.getSku() : null);
    callPurchaseFailedDelegate(new BankPurchaseResult(sku, item, transaction, error, payloadOpt.orElse("")));
  }

  /**
   * A request naming an old subscription becomes a replacement through changeItem; any other
   * request is a plain purchase. A null request is reported as a failure with no product.
   */
  @Override
  public void buyItem(MRGSBankPurchaseRequest request) {
    if (request == null) {
      requestFail(MRGSBillingError.MRGSBillingError(3, "MRGSBankPurchaseRequest can not be null"), null);
      return;
    }

    String skuOld = request.getOldSubscriptionId();
    if (MRGSStringUtils.isNotEmpty(skuOld)) {
      changeItem(request.getProductId(), skuOld, request.getDeveloperPayload().orElse(""));
    } else {
      buyItemInternal(request);
    }

  }

  /**
   * Items of type "cons" are consumed; every other type is acknowledged.
   */
  private void requestSuccess(String purchaseData, final MRGSGoogleBillingProduct item) {
    MRGSLog.function(true);

    if (item == null)
      return;

    if (item.getType().equals("cons")) {
      consumeBoughtItemAsync(purchaseData, item);
    } else {
      acknowledgeBoughtItemAsync(purchaseData, item);
    }
  }

  @Override
  public String getBillingName() {
    return "google";
  }

  /**
   * Loads SKU details in at most two batches, in-app first, then subscriptions. Each batch is
   * queried only after the previous one answers. Products gather in validItems, and the listener
   * gets them after the last batch. The first error stops the chain and reports only the error,
   * dropping results already gathered.
   */
  static class SkuDetailsCollector implements SkuDetailsResponseListener {
    public interface MRGSSkuDetailsListener {
      void onSkuDetailsError(MRGSError error);
      void onSkuDetailsResponse(List<MRGSGoogleBillingProduct> validItems);
    }

    private final BillingClient client;
    private final MRGSSkuDetailsListener listener;
    /**
     * SKU to the type given in the request. A duplicate SKU keeps the last type.
     */
    private final TreeMap<String, String> skusWithTypes = new TreeMap<>();
    private final Queue<MRGSPair<String, List<String>>> items = new LinkedList<>();
    private final ArrayList<MRGSGoogleBillingProduct> validItems;

    SkuDetailsCollector(MRGSBankProductsRequest request, BillingClient client, MRGSSkuDetailsListener listener) {
      this.client = client;
      this.listener = listener;
      validItems = new ArrayList<>(request.getItems().size());

      final List<String> inAppItems = new ArrayList<>();
      final List<String> subItems = new ArrayList<>();
      for (MRGSPair<String, String> p: request.getItems()) {
        skusWithTypes.put(p.first, p.second);

        // Only the type "subs" goes to the subscription batch; any other type, such as "cons", is
        // queried as in-app.
        if (BillingClient.SkuType.SUBS.equals(p.second)) {
          subItems.add(p.first);
        } else {
          inAppItems.add(p.first);
        }
      }

      if (inAppItems.size() > 0) {
        items.add(new MRGSPair<>(BillingClient.SkuType.INAPP, inAppItems));
      }

      if (subItems.size() > 0) {
        items.add(new MRGSPair<>(BillingClient.SkuType.SUBS, subItems));
      }
    }

    /**
     * Each product gets back the type from the request. For example, an SKU requested as "cons" is
     * queried as in-app yet keeps type "cons", which is what makes requestSuccess consume it.
     */
    private void fillResult(List<SkuDetails> details) {
      for (SkuDetails d: details) {
        MRGSGoogleBillingProduct p = MRGSGoogleBillingProduct.fromGoogleDetails(d);
        p.type = skusWithTypes.get(d.getSku());

        validItems.add(p);
      }
    }

    /**
     * Each call takes the next batch. Once the queue is empty, the accumulated products are
     * reported, so an instance can be used for only one run.
     */
    void collect() {
      MRGSPair<String, List<String>> p = items.poll();

      if (p != null) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
            .setSkusList(p.second)
            .setType(p.first)
            .build();

        client.querySkuDetailsAsync(params, this);
      } else {
        listener.onSkuDetailsResponse(validItems);
      }
    }


    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
      // Success adds this batch and moves on to the next.
      if (result.getResponseCode() == BillingResponseCode.OK) {
        fillResult(details);
        collect();
      } else {
        String error = "Error loading skuDetails. Response code: " + result.getResponseCode();
        MRGSLog.error(error);
        // The error always carries code 1, with the Google response code only in the text.
        listener.onSkuDetailsError(MRGSBillingError.GoogleBillingError(1, error));
      }
    }
  }

}
