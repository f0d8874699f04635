/*
 * Loads the Facebook in-app catalog and returns it as Product objects through a Collector
 * callback, tagging each with the type that the bank products request gave for its sku. The
 * constructor turns the request items into a sku-to-type map. collect stores the callback and
 * starts the catalog request, whose response goes to onFailure on error or to onSuccess, which
 * fills validItems and reports them.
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
import games.my.mrgs.billing.MRGSBillingEntities;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.billing.internal.Collector;
import games.my.mrgs.utils.MRGSPair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook product collector
 */
public final class ProductCollector implements Collector<List<Product>> {

    private static final String TAG = "MRGSFacebookCloudBilling.ProductCollector";

    @NonNull
    private final Context context;
    @NonNull
    private final List<Product> validItems;
    /**
     * Sku to type, built once from the request; TreeMap keeps keys sorted, and a repeated sku
     * keeps the type of its last occurrence.
     */
    @NonNull
    private final Map<String, String> skusWithTypes = new TreeMap<>();

    private ResultCallback<List<Product>> resultCallback;

    public ProductCollector(@NonNull Context context, @NonNull MRGSBillingEntities.MRGSBankProductsRequest request) {
        this.context = context;
        // Sized to the number of requested items only as a capacity hint; the catalog may return
        // more or fewer entries.
        validItems = new ArrayList<>(request.getItems().size());
        for (MRGSPair<String, String> item : request.getItems()) {
            skusWithTypes.put(item.first, item.second);
        }
    }

    private void fillResult(@NonNull JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject json = array.getJSONObject(i);
                final Product product = Product.from(json);
                // A catalog sku that was not in the request gets a null type here, since get finds
                // no entry for it.
                product.setType(skusWithTypes.get(product.getSku()));
                validItems.add(product);
            } catch (Throwable e) {
                MRGSLog.error(TAG + " error parse skuDetails: " + e);
            }
        }
    }

    private void onFailure(@NonNull FacebookRequestError fbError) {
        MRGSLog.error(TAG + " error loading skuDetails. Response message: " + fbError);
        resultCallback.onFailed(MRGSBillingError.facebookError(fbError.getErrorCode(), fbError.getErrorMessage()));
    }

    private void onSuccess(@Nullable JSONArray response) {
        if (response != null) {
            fillResult(response);
        }
        // Success is reported even when the array is null or every entry was skipped; the list
        // then holds no products from this response.
        resultCallback.onSuccess(validItems);
    }

    @Override
    public void collect(@NonNull ResultCallback<List<Product>> callback) {
        this.resultCallback = callback;
        collect();
    }

    void collect() {
        InAppPurchaseLibrary.getCatalog(context, null, new DaemonRequest.Callback() {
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
