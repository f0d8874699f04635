/*
 * Works the HMS IapClient through task listeners. Product loads and owned-purchase listings walk
 * the three price types one request at a time, and each success listener starts the next. A
 * purchase creates a purchase intent, keeps its Status and product in payScreen and paying, and
 * opens HuaweiPurchaseActivity, for which showPayScreen and onPayScreenResult show the pay screen
 * and take its result. A paid result, like each restored purchase, goes through check to
 * StoreBilling's checkReceipt, and consume asks the store to use up the token before reporting
 * success.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.support.api.client.Status;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.internal.huawei.HuaweiBillingProduct;
import games.my.mrgs.utils.MRGSPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing of the Huawei platform, through Huawei's in-app purchases. The store asks for one
 * price type at a time: "cons" products are consumables, "subs" subscriptions, the others
 * non-consumables. Its pay screen answers an activity only, so a purchase shows it from
 * HuaweiPurchaseActivity. A purchase counts once the server has checked it; a consumable's is then
 * consumed. The store's failures come through HuaweiBillingFailureListener (the products),
 * HuaweiProductFailureListener (a product's purchase) and NoopFailureListener (no answer).
 */
final class HuaweiBilling extends StoreBilling<HuaweiBillingProduct, BankTransaction> implements BillingStarter {
    private static final String TAG = "MRGSHuaweiBilling";
    /**
     * The store's price types, 0 to 2: IapClient.PriceType.
     */
    private static final int PRICE_TYPES = 3;

    /**
     * Volatile, so a value set by a task listener is seen by isBillingAvailable(Context); it is
     * only ever set to true.
     */
    private volatile boolean ready;
    /**
     * The pay screen that HuaweiPurchaseActivity shows next, and the product it sells; both are
     * used on the UI thread only.
     */
    private Status payScreen;
    /**
     * Only one purchase is held at a time; a later buy replaces both fields.
     */
    private HuaweiBillingProduct paying;

    @Override
    public String getBillingName() {
        return "huawei";
    }

    @Override
    public void startConnection() {
        // A failed check leaves ready as it was and is otherwise ignored.
        iap().isEnvReady().addOnSuccessListener(result -> ready = true)
                .addOnFailureListener(NoopFailureListener.instance);
    }

    @Override
    public boolean isBillingAvailable(Context context) {
        return ready;
    }

    /**
     * The callback hears on the UI thread whether the user can pay.
     */
    @Override
    public void isBillingAvailable(Context context, MRGSBillingAvailableCallback callback) {
        // A failure answers false to the callback.
        iap().isEnvReady().addOnSuccessListener(result -> {
            ready = true;
            if (callback != null) {
                callback.onAvailable(true);
            }
        }).addOnFailureListener(e -> {
            if (callback != null) {
                callback.onAvailable(false);
            }
        });
    }

    @Override
    public void openSubscriptionManager(Activity activity) {
        StartIapActivityReq req = new StartIapActivityReq();
        req.setType(StartIapActivityReq.TYPE_SUBSCRIBE_MANAGER_ACTIVITY);
        // The store's result opens the subscription manager from the given activity; failures are
        // dropped.
        iap().startIapActivity(req).addOnSuccessListener(result -> result.startActivity(activity))
                .addOnFailureListener(NoopFailureListener.instance);
    }

    @Override
    void loadProducts(MRGSBankProductsRequest request) {
        // types maps each SKU to the app's type, so the loaded products keep it. skus holds one
        // list per price type, indexed by the value that priceType returns. A SKU listed twice
        // goes into its list twice, and its last type wins in types.
        Map<String, String> types = new HashMap<>();
        List<List<String>> skus = new ArrayList<>();
        for (int i = 0; i < PRICE_TYPES; i++) {
            skus.add(new ArrayList<String>());
        }
        for (MRGSPair<String, String> item : request.getItems()) {
            types.put(item.first, item.second);
            // For example ("gems", "cons") goes to the IN_APP_CONSUMABLE list and ("vip", "subs")
            // to the IN_APP_SUBSCRIPTION list.
            skus.get(priceType(item.second)).add(item.first);
        }
        loadProducts(0, skus, types, new ArrayList<HuaweiBillingProduct>());
    }

    /**
     * Asks for the products of each price type in turn; the first failure ends the load.
     */
    private void loadProducts(int priceType, List<List<String>> skus, Map<String, String> types,
                              List<HuaweiBillingProduct> loaded) {
        // Reached after the last type, including when every list was empty; then an empty list is
        // reported as loaded.
        if (priceType == PRICE_TYPES) {
            productsLoaded(loaded);
        } else if (skus.get(priceType).isEmpty()) {
            // Empty types are skipped without asking the store.
            loadProducts(priceType + 1, skus, types, loaded);
        } else {
            ProductInfoReq req = new ProductInfoReq();
            req.setPriceType(priceType);
            req.setProductIds(skus.get(priceType));
            // The next type is asked for only from this listener, so requests never overlap and
            // products arrive in price-type order.
            iap().obtainProductInfo(req).addOnSuccessListener(result -> {
                for (ProductInfo info : result.getProductInfoList()) {
                    // Each returned product gets the app's type for its id; SKUs the store does
                    // not know are left out of the result.
                    loaded.add(new HuaweiBillingProduct(info, types.get(info.getProductId())));
                }
                loadProducts(priceType + 1, skus, types, loaded);
            }).addOnFailureListener(new HuaweiBillingFailureListener(this));
        }
    }

    /**
     * The products could not be loaded.
     */
    void onFailure(Exception e) {
        MRGSLog.error(TAG + " error loading products: " + e);
        productsFailed(error(e));
    }

    /**
     * The store failed the purchase of the product.
     */
    void onFailure(Exception e, HuaweiBillingProduct product) {
        requestFail(error(e), product);
    }

    @Override
    void buy(HuaweiBillingProduct product, String developerPayload) {
        // Checked before asking the store, so no intent is made when there is no activity to show
        // it from; it is checked again in the listener because the activity can change while the
        // store answers.
        if (MRGService.getInstance().getCurrentActivity() == null) {
            requestFail(MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: activity is null"), product);
            return;
        }
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(product.getSku());
        req.setPriceType(product.getPriceType());
        req.setDeveloperPayload(developerPayload);
        iap().createPurchaseIntent(req).addOnSuccessListener(result -> {
            Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                requestFail(MRGSBillingError.MRGSBillingError(1, "[MRGS] BuyItem: activity is null"), product);
                return;
            }
            // Stored before the activity starts, so showPayScreen finds them.
            payScreen = result.getStatus();
            paying = product;
            activity.startActivity(new Intent(activity, HuaweiPurchaseActivity.class));
        }).addOnFailureListener(new HuaweiProductFailureListener(this, product));
    }

    /**
     * Shows the pay screen of the purchase that was started; false when there is none.
     */
    boolean showPayScreen(Activity activity, int requestCode) {
        Status status = payScreen;
        // Cleared as it is read, so a pay screen is shown at most once; a second call returns
        // false.
        payScreen = null;
        if (status == null) {
            return false;
        }
        try {
            status.startResolutionForResult(activity, requestCode);
            return true;
        } catch (IntentSender.SendIntentException e) {
            // paying is still the product whose screen failed.
            onFailure(e, paying);
            return false;
        }
    }

    /**
     * The pay screen's result: a paid purchase goes to the server's receipt check.
     */
    void onPayScreenResult(Intent data) {
        PurchaseResultInfo info = iap().parsePurchaseResultInfoFromIntent(data);
        if (info.getReturnCode() == OrderStatusCode.ORDER_STATE_SUCCESS) {
            BillingMetrics.logPurchasedEvent();
            // The product is looked up again by the productId in the purchase JSON, not taken from
            // paying.
            check(info.getInAppPurchaseData(), info.getInAppDataSignature());
        } else if (info.getReturnCode() == OrderStatusCode.ORDER_STATE_CANCEL) {
            // Cancel and failure are reported against paying, the last product sent to the pay
            // screen; any other return code takes the store's code and message.
            cancelled(paying);
        } else {
            requestFail(MRGSBillingError.huaweiError(info.getReturnCode(), info.getErrMsg()), paying);
        }
    }

    @Override
    void consume(HuaweiBillingProduct product, BankTransaction purchase) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // The token comes from the raw purchase JSON that the transaction holds. json() never
        // throws, so unreadable text still sends a request, with an empty token.
        req.setPurchaseToken(json(purchase.getRawPurchaseResult()).optString("purchaseToken"));
        // succeeded runs only when the store confirms the consume; a failure goes to the product
        // failure listener.
        iap().consumeOwnedPurchase(req).addOnSuccessListener(result -> succeeded(product, purchase))
                .addOnFailureListener(new HuaweiProductFailureListener(this, product));
    }

    /**
     * Asks for the purchases of each price type in turn; a price type whose purchases cannot be had
     * is left out.
     */
    @Override
    void loadOwnedPurchases() {
        loadOwnedPurchases(0, new ArrayList<MRGSPair<String, String>>());
    }

    /**
     * owned collects (purchase JSON, signature) pairs across the types; the checks start only
     * after the last type.
     */
    private void loadOwnedPurchases(int priceType, List<MRGSPair<String, String>> owned) {
        if (priceType == PRICE_TYPES) {
            // restoring gets the total first, and then a check starts for each purchase, in order.
            restoring(owned.size());
            for (MRGSPair<String, String> purchase : owned) {
                check(purchase.first, purchase.second);
            }
            return;
        }
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        iap().obtainOwnedPurchases(req).addOnSuccessListener(result -> {
            // The data list and the signature list are matched by index; only purchases of loaded
            // products are kept.
            for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                String data = result.getInAppPurchaseDataList().get(i);
                if (products.containsKey(json(data).optString("productId"))) {
                    owned.add(new MRGSPair<>(data, result.getInAppSignature().get(i)));
                }
            }
            loadOwnedPurchases(priceType + 1, owned);
        }).addOnFailureListener(e -> {
            MRGSLog.error(TAG + " restoreTransaction: " + e);
            // The walk goes on after a failure too, so restoring is still reached once the three
            // types are done.
            loadOwnedPurchases(priceType + 1, owned);
        });
    }

    /**
     * Sends the store's purchase, its JSON and signature, to the server's receipt check; the order
     * id identifies the transaction.
     */
    private void check(String purchaseData, String signature) {
        JSONObject purchase = json(purchaseData);
        HuaweiBillingProduct product = products.get(purchase.optString("productId"));
        // A purchase whose SKU is not in products fails against a bare BillingProduct with that
        // SKU, so the app still learns which id it was.
        if (product == null) {
            String sku = purchase.optString("productId");
            requestFail(MRGSBillingError.MRGSBillingError(3, "Unknown sku: " + sku), new BillingProduct(sku));
            return;
        }
        checkReceipt(product, new BankTransaction(purchase.optString("orderId"), purchaseData), signature,
                purchase.optString("developerPayload"), product.getMicrosPrice() / 1000000.0, product.getCurrency());
    }

    private static IapClient iap() {
        // A client is fetched on each call from the app context, which must be set.
        return Iap.getIapClient(MRGService.getAppContext());
    }

    private static int priceType(String type) {
        if ("cons".equals(type)) {
            return IapClient.PriceType.IN_APP_CONSUMABLE;
        }
        // Any other value, null included, counts as non-consumable.
        return "subs".equals(type) ? IapClient.PriceType.IN_APP_SUBSCRIPTION : IapClient.PriceType.IN_APP_NONCONSUMABLE;
    }

    private static JSONObject json(String data) {
        try {
            // Null input and bad JSON both give an empty object, so callers read fields with
            // optString and no further checks.
            return new JSONObject(data != null ? data : "{}");
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static MRGSError error(Exception e) {
        // Only an IapApiException carries a status code; any other exception reports 0 with its
        // message.
        int code = e instanceof IapApiException ? ((IapApiException) e).getStatusCode() : 0;
        return MRGSBillingError.huaweiError(code, e.getMessage());
    }
}
