// Stand-in for Facebook Gaming cloud's in-app purchases (the cloud and Facebook's servers are not
// here): answers from TestCloudStore, whose catalog and purchases only a test's own call sets; by
// default a purchase ends unpaid, in an error. Answers come on the main thread.
package com.facebook.gamingservices.cloudgaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class InAppPurchaseLibrary {

    private InAppPurchaseLibrary() {
    }

    /**
     * Answers once the payments can be used.
     */
    public static void onReady(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        // This always answers ready at once and ignores its arguments; the SDK asks the cloud
        // first.
        answer(callback, new JSONObject(), null, null);
    }

    /**
     * Answers the catalog's products, an array.
     */
    public static void getCatalog(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        answer(callback, null, TestCloudStore.catalog(), null);
    }

    /**
     * Answers the purchases that the player holds, an array.
     */
    public static void getPurchases(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        answer(callback, null, TestCloudStore.purchases(), null);
    }

    /**
     * Parameters: productID and, optionally, developerPayload. Answers the purchase, which the player
     * holds until it is consumed.
     */
    public static void purchase(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        String productId = parameters.optString("productID");
        JSONObject purchase = null;
        String problem = null;
        if (!TestCloudStore.isInCatalog(productId)) {
            problem = "product " + productId + " is not in the catalog";
        } else {
            purchase = TestCloudStore.takePayment(productId, parameters.optString("developerPayload"));
            problem = purchase == null ? "payment was not completed" : null;
        }
        answer(callback, purchase, null, problem);
    }

    /**
     * Parameters: purchaseToken.
     */
    public static void consumePurchase(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        boolean isConsumed = TestCloudStore.consume(parameters.optString("purchaseToken"));
        answer(callback, isConsumed ? new JSONObject(Collections.singletonMap("success", true)) : null, null,
                isConsumed ? null : "the purchase is not held");
    }

    private static void answer(final DaemonRequest.Callback callback, JSONObject object, JSONArray array, String problem) {
        FacebookRequestError error = TestCloudStore.takeNextError();
        if (error == null && problem != null) {
            error = new FacebookRequestError(problem);
        }
        final GraphResponse response = new GraphResponse(object, array, error);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}
