/*
 * Fetches the player's purchases from the Facebook in-app purchase library and reports them as a
 * list of Purchase objects through a Collector callback. collect stores the callback first, then
 * issues the request; the response goes to onFailure when it carries an error and to onSuccess
 * otherwise. Each returned entry is parsed and given the type of the matching product from the map
 * passed in at construction.
 */
package games.my.mrgs.billing.internal.facebook;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.billing.internal.Collector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook owned purchases collector
 */
public final class OwnedPurchasesCollector implements Collector<List<Purchase>> {

    private static final String TAG = "MRGSFacebookCloudBilling.OwnedPurchasesCollector";

    @NonNull
    private final Context context;
    @NonNull
    private final Map<String, Product> availableProducts;
    /**
     * Set by collect before the request starts; the response handlers read it, so they must not
     * run before collect.
     */
    private Collector.ResultCallback<List<Purchase>> resultCallback;

    public OwnedPurchasesCollector(@NonNull Context context, @NonNull Map<String, Product> availableProducts) {
        this.context = context;
        this.availableProducts = availableProducts;
    }

    private void onFailure(@NonNull FacebookRequestError fbError) {
        MRGSLog.error(TAG + " error loading transactions. Response message: " + fbError);
        resultCallback.onFailed(MRGSBillingError.facebookError(fbError.getErrorCode(), fbError.getErrorMessage()));
    }

    private void onSuccess(@Nullable JSONArray response) {
        if (response != null) {
            resultCallback.onSuccess(parseResponse(response));
        } else {
            // A missing array is reported as success with an empty list, not as an error.
            resultCallback.onSuccess(new ArrayList<Purchase>());
        }
    }

    @NonNull
    private List<Purchase> parseResponse(@NonNull JSONArray array) {
        List<Purchase> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject json = array.getJSONObject(i);
                final Purchase purchase = Purchase.from(json);
                // If the sku is absent from availableProducts, get returns null and this call
                // throws; the catch below logs it and the purchase is left out of the result.
                purchase.setType(availableProducts.get(purchase.getSku()).getType());
                result.add(purchase);
            } catch (Throwable e) {
                MRGSLog.error(TAG + " error parse skuDetails: " + e);
            }
        }
        return result;
    }

    @Override
    public void collect(@NonNull Collector.ResultCallback<List<Purchase>> callback) {
        this.resultCallback = callback;
        collect();
    }

    private void collect() {
        // Null is passed as the library's second argument; the anonymous callback picks the error
        // or success path from the response.
        InAppPurchaseLibrary.getPurchases(context, null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(@NonNull GraphResponse response) {
                if (response.getError() != null) {
                    onFailure(response.getError());
                } else {
                    onSuccess(response.getJSONArray());
                }
            }
        });
    }
}
