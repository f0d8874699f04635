/*
 * Gives the single store billing for the app and the contract that every store implementation must
 * meet. The first call to getInstance reads the started service's parameters to choose the
 * implementation, and every later call returns that same object. Products must be loaded through
 * requestProductsInfo before buyItem or restoreTransaction can work with them, and all results go
 * to the delegate that was set.
 */
package games.my.mrgs.billing;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseRequest;
import games.my.mrgs.internal.MRGServiceImpl;

/**
 * The store billing of the platform that the service was started on: products, purchases checked
 * by the server, restore and subscriptions. Results go to the delegate.
 */
public abstract class MRGSBilling {
    /**
     * Set once, under the class lock, on the first getInstance call and never replaced.
     */
    private static MRGSBilling instance;

    /**
     * Made once, for the platform of the started service (Google when the service is not started).
     */
    public static synchronized MRGSBilling getInstance() {
        // The platform is read only on this first call. A platform change in the service's
        // parameters afterwards does not swap the billing.
        if (instance == null) {
            MRGServiceParams params = ((MRGServiceImpl) MRGService.getInstance()).getParams();
            // Null parameters, for example before the service has started, fall to the default
            // branch and give the GoogleBilling instance.
            MRGSPlatform platform = params != null ? params.getPlatform() : MRGSPlatform.GOOGLE;
            switch (platform) {
                case HUAWEI:
                    instance = new HuaweiBilling();
                    break;
                case FACEBOOK_CLOUD:
                    instance = new FacebookCloudBilling();
                    break;
                default:
                    instance = GoogleBilling.newInstance();
            }
        }
        return instance;
    }

    public abstract void autoRestoreTransactions(boolean auto);

    public abstract void buyItem(String itemID);

    public abstract void buyItem(String itemID, String developerPayload);

    /**
     * A request with an old subscription id changes that subscription to the request's product.
     */
    public abstract void buyItem(MRGSBankPurchaseRequest request);

    public abstract String getBillingName();

    /**
     * Null for a product that was not loaded.
     */
    public abstract MRGSBillingProduct getProductInfo(String productID);

    public abstract boolean isBillingAvailable(Context context);

    /**
     * The asynchronous form reports through the callback instead of returning the value.
     */
    public abstract void isBillingAvailable(Context context, MRGSBillingAvailableCallback callback);

    public abstract void openSubscriptionManager(Activity activity);

    public abstract void redeemPromoCode(String promoCode);

    public abstract void requestProductsInfo(MRGSBankProductsRequest request);

    /**
     * Runs each purchase the user holds through the purchase path again; the delegate hears
     * onTransactionsRestoreCompleted at the end.
     */
    public abstract void restoreTransaction();

    public abstract void setDelegate(MRGSBillingDelegate delegate);
}
