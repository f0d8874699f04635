// Stand-in for Huawei In-App Purchases (HMS IAP; AppGallery's payment service is not here): the
// client answers from TestAppGallery, whose catalog and purchases only a test's own call sets; the
// pay screen of a purchase is an activity of the service, which ends unpaid unless a test pays.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class IapClient {

    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        int IN_APP_NONCONSUMABLE = 1;
        int IN_APP_SUBSCRIPTION = 2;
    }

    /**
     * The action of the service's pay screen; its extras name the product, its price type and the
     * developer payload.
     */
    public static final String ACTION_PAY = "com.huawei.hms.iap.action.PAY";
    public static final String ACTION_MANAGE = "com.huawei.hms.iap.action.MANAGE";

    IapClient() {
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        // isEnvReady always succeeds in this stub, while HMS IAP fails the task when the user is
        // not signed in to a Huawei ID or the user's location does not support payment, so the
        // sign-in resolution path is never taken here.
        return new Answer<>(new IsEnvReadyResult(), null);
    }

    /**
     * The catalog's products of the request's price type among its ids.
     */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> infos = new ArrayList<>();
        for (String productId : req.getProductIds()) {
            JSONObject product = TestAppGallery.product(productId, req.getPriceType());
            if (product != null) {
                infos.add(new ProductInfo(product));
            }
        }
        return new Answer<>(new ProductInfoResult(infos), null);
    }

    /**
     * Fails for a product that is not in the catalog and for one whose purchase the user holds.
     */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (TestAppGallery.product(req.getProductId(), req.getPriceType()) == null) {
            return failure(OrderStatusCode.ORDER_STATE_PARAM_ERROR, "no product " + req.getProductId());
        }
        if (TestAppGallery.owned().contains(req.getProductId())) {
            return failure(OrderStatusCode.ORDER_PRODUCT_OWNED, "the product is owned");
        }
        Intent payScreen = new Intent(ACTION_PAY)
                .putExtra("productId", req.getProductId())
                .putExtra("priceType", req.getPriceType())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return new Answer<>(new PurchaseIntentResult(new Status(payScreen)), null);
    }

    /**
     * The pay screen's result: the return code, and the purchase's data and signature once paid. A
     * screen that gave no result was closed.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL, null, null, "the pay screen was closed");
        }
        return new PurchaseResultInfo(data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"),
                data.getStringExtra("errMsg"));
    }

    /**
     * Only a consumable purchase that the user holds is consumed.
     */
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (!TestAppGallery.consume(req.getPurchaseToken())) {
            return failure(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "no consumable purchase " + req.getPurchaseToken());
        }
        return new Answer<>(new ConsumeOwnedPurchaseResult(), null);
    }

    /**
     * The purchases of the request's price type that the user holds, with their signatures.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        // All held purchases of the price type come back in one answer here, with no continuation
        // token, whereas HMS IAP can page them and expects the caller to ask again with the token.
        List<String> data = TestAppGallery.purchases(req.getPriceType());
        List<String> signatures = new ArrayList<>();
        for (String purchaseData : data) {
            signatures.add(TestAppGallery.sign(purchaseData));
        }
        return new Answer<>(new OwnedPurchasesResult(data, signatures), null);
    }

    /**
     * The service's screen of the request's type, such as the subscription manager.
     */
    public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
        return new Answer<>(new StartIapActivityResult(new Intent(ACTION_MANAGE).putExtra("type", req.getType())), null);
    }

    private static <T> Task<T> failure(int statusCode, String message) {
        return new Answer<>(null, new IapApiException(statusCode, message));
    }

    /**
     * A task that the service has answered.
     */
    private static final class Answer<T> extends Task<T> {
        private final T result;
        private final Exception exception;

        Answer(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public T getResult() {
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }
    }
}
