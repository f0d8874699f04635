/*
 * Drives Google Play billing against TestPlayStore, using three in-app products and two
 * subscriptions. It covers loading, buying, restoring, subscription change, store links and the
 * failure paths. Each test gets a new BillingRecorder, whose lists and objects are copied into
 * fields, and setUp waits until the billing reports itself available. A purchase test queues the
 * store's next flow outcome and calls buyItem. It then waits for the delegate message, reads the
 * receipt the service posted to the shared server, and checks what the billing client still owns.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import backend.SdkServer;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPlayStore;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseRequest;
import games.my.mrgs.billing.internal.google.GoogleTransaction;
import games.my.mrgs.billing.internal.google.TransactionStorage;
import games.my.mrgs.internal.MRGSRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
    private List<String> heard;
    private List<String> products;
    private BillingRecorder recorder;
    private Activity activity;
    private SdkServer server;
    private GoogleBilling billing;

    @Before
    public void setUp() throws Exception {
        TestPlayStore.reset();
        TestPlayStore.setCatalog(product("gem", "inapp", "0.99"), product("box", "inapp", "1.99"),
                product("key", "inapp", "2.99"), product("s1", "subs", "4.99"), product("s2", "subs", "9.99"));
        recorder = new BillingRecorder(MRGSPlatform.GOOGLE);
        heard = recorder.heard;
        products = recorder.products;
        activity = recorder.activity;
        server = recorder.server;
        billing = (GoogleBilling) recorder.billing;
        // Every test begins only after isBillingAvailable has returned true.
        await(() -> billing.isBillingAvailable(activity));
    }

    @Test
    public void productsAreLoaded() throws Exception {
        // nope is not in the catalog; it is simply missing from the valid products and does not
        // fail the request.
        billing.requestProductsInfo(new MRGSBankProductsRequest().add(Arrays.asList("gem", "box", "nope"), "cons"));
        await(() -> !products.isEmpty());
        assertEquals(Arrays.asList("gem 0.99", "box 1.99"), products);
    }

    @Test
    public void aPaidPurchaseIsCheckedAndConsumedAnUnpaidOneFailsACancelledOneIsCancelled() throws Exception {
        load("cons", "gem");
        // Queues the outcome of the next purchase flow: purchased, with a non-empty signature.
        TestPlayStore.payNextFlow(Purchase.PurchaseState.PURCHASED, "sig");
        billing.buyItem("gem", "chest-7");
        awaitHeard("success gem");
        JSONObject receipt = server.awaitCall("bankCheckReceipt", 0).json();
        // externalPurchase is 0 for a purchase made through buyItem.
        assertEquals(0, receipt.getInt("externalPurchase"));
        assertEquals("gem", receipt.getString("productSku"));
        assertEquals("chest-7", receipt.getString("developerPayload"));
        assertEquals("42", receipt.getString("userId"));
        // An empty inapp list shows the consumable was consumed after the successful check.
        assertTrue(billing.billingClient.queryPurchases("inapp").getPurchasesList().isEmpty());

        // No flow outcome was queued, so this purchase fails with the no-payment message.
        billing.buyItem("gem");
        awaitHeard("success gem", "failed gem [Billing] onPurchasesUpdated with debugMessage: No payment was made");
        TestPlayStore.cancelNextFlow();
        billing.buyItem("gem");
        awaitHeard("success gem", "failed gem [Billing] onPurchasesUpdated with debugMessage: No payment was made",
                "cancelled gem");
    }

    @Test
    public void restoreSubscriptionChangeAvailabilityStoreLinksAndLookup() throws Exception {
        boolean[] available = new boolean[1];
        // available[0] is read right after the call, so the callback must fire before
        // isBillingAvailable returns.
        billing.isBillingAvailable(activity, isAvailable -> available[0] = isAvailable);
        assertTrue(available[0]);

        // With auto restore on, gem is owned before it is loaded, so loading alone restores it and
        // both "success gem" and "restored" are heard without a call to restoreTransaction.
        billing.autoRestoreTransactions(true);
        TestPlayStore.own("gem", Purchase.PurchaseState.PURCHASED, "sig");
        load("cons", "gem");
        awaitHeard("success gem", "restored");
        server.awaitCall("bankCheckReceipt", 0);
        assertEquals("gem", billing.getProductInfo("gem").getSku());
        assertNull(billing.getProductInfo("nope"));

        // Auto restore is off again, so loading the subscriptions while s1 is owned reports
        // nothing.
        billing.autoRestoreTransactions(false);
        load("subs", "s1", "s2");
        TestPlayStore.own("s1", Purchase.PurchaseState.PURCHASED, "sig");
        TestPlayStore.payNextFlow(Purchase.PurchaseState.PURCHASED, "sig");
        // Buying s2 with s1 as the old subscription replaces it. Afterwards only s2 is owned and
        // acknowledged, and its order id is recorded for user 42.
        billing.buyItem(new MRGSBankPurchaseRequest("s2", "p").setOldSubscriptionId("s1"));
        awaitHeard("success gem", "restored", "success s2");
        assertEquals("subs", server.awaitCall("bankCheckReceipt", 0).json().getString("productType"));
        List<Purchase> subscriptions = billing.billingClient.queryPurchases("subs").getPurchasesList();
        assertEquals("s2", subscriptions.get(0).getSkus().get(0));
        assertEquals(1, subscriptions.size());
        assertTrue(subscriptions.get(0).isAcknowledged());
        assertTrue(new TransactionStorage().isExist(subscriptions.get(0).getOrderId(), "42"));

        billing.openSubscriptionManager(activity);
        // The subscription manager opens the Play subscriptions page for this app's package.
        assertEquals("https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        billing.redeemPromoCode("FREE");
        assertEquals("https://play.google.com/redeem?code=FREE", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRestoreOfSeveralPurchasesReportsEachOwnProductWithItsExactPrice() throws Exception {
        // gem and box are loaded as consumables and key as a non-consumable, in separate requests,
        // so the restore spans both product types.
        load("cons", "gem", "box");
        load("inapp", "key");
        for (String sku : Arrays.asList("gem", "box", "key")) {
            TestPlayStore.own(sku, Purchase.PurchaseState.PURCHASED, "sig");
        }
        billing.restoreTransaction();
        // Three successes plus "restored" make four messages; the successes may arrive in any
        // order, so only membership is checked.
        await(() -> heard.size() == 4);
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("success gem", "success box", "success key")));
        Map<String, Object> prices = new HashMap<>();
        // Drains every queued receipt check into a map of sku to price; a later check for the same
        // sku would overwrite an earlier one.
        for (SdkServer.Call call; (call = server.awaitCall("bankCheckReceipt", 0)) != null; ) {
            prices.put(call.json().getString("productSku"), call.json().get("price"));
        }
        // key must report its own price as the Double 2.99, not a price taken from another product
        // in the same restore.
        assertEquals(2.99, prices.get("key"));
    }

    @Test
    public void aPayloadOver255BytesFails() throws Exception {
        load("cons", "gem");
        // 128 Cyrillic letters are 256 bytes in UTF-8, one over the limit, so the limit counts
        // bytes, not characters. The 255 ASCII bytes pass the check and reach the store, where no
        // queued flow makes them fail.
        billing.buyItem("gem", "я".repeat(128));
        billing.buyItem("gem", "x".repeat(255));
        awaitHeard("failed gem [MRGS] BuyItem: developerPayload length exceeded (MAX 255)",
                "failed gem [Billing] onPurchasesUpdated with debugMessage: No payment was made");
    }

    @Test
    public void anUnknownSkuFailsBeforeTheStoreAndAfterTheServer() throws Exception {
        // nope was never loaded, so buyItem fails before any store flow starts.
        billing.buyItem("nope");
        // A receipt built by hand for zzz, a sku that was never loaded, is fed to requestSuccess
        // as if the server had accepted it, so the unknown sku is caught only after the server's
        // answer.
        MRGSRequest.BankCheckReceipt receipt = new MRGSRequest.BankCheckReceipt(false);
        receipt.setGooglePurchaseInfo("{}", "{\"productId\":\"zzz\"}", "sig");
        billing.requestSuccess("{\"status\":\"ok\"}", null, receipt.build());
        awaitHeard("failed nope Invalid SKU: nope", "failed zzz Unknown sku: zzz");
    }

    @Test
    public void aReceiptThatTheServerRefusesFailsAndIsNotConsumed() throws Exception {
        load("cons", "gem");
        // A purchase with an empty signature is still sent for checking, but after the refusal it
        // stays owned and unconsumed.
        TestPlayStore.payNextFlow(Purchase.PurchaseState.PURCHASED, "");
        billing.buyItem("gem");
        awaitHeard("failed gem purchase is not signed");
        server.awaitCall("bankCheckReceipt", 0);
        assertEquals(1, billing.billingClient.queryPurchases("inapp").getPurchasesList().size());
    }

    @Test
    public void restoreEndsAfterEveryOutcomeAndARecordedTransactionSkipsTheCheck() throws Exception {
        load("inapp", "box");
        load("cons", "gem");
        // box's order id is recorded before the restore, so box is reported as a success without a
        // receipt check; gem is pending and is reported as pending, also without a check.
        Purchase box = TestPlayStore.own("box", Purchase.PurchaseState.PURCHASED, "sig");
        TestPlayStore.own("gem", Purchase.PurchaseState.PENDING, "sig");
        new TransactionStorage().write(new GoogleTransaction(box.getOrderId(), "42"));
        billing.restoreTransaction();
        await(() -> heard.size() == 3);
        // The pause and the extra idle give any late callback time to arrive, so a fourth message,
        // such as a second "restored", would fail the size check.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, heard.size());
        assertTrue(heard.containsAll(Arrays.asList("success box", "pending gem")));
        // "restored" must come last, after every purchase outcome.
        assertEquals("restored", heard.get(2));
        assertNull(server.awaitCall("bankCheckReceipt", 0));
    }

    private static String product(String sku, String type, String price) throws Exception {
        // price_amount_micros is the price in millionths; the long cast drops any fraction left by
        // the double multiplication.
        return new JSONObject().put("productId", sku).put("type", type).put("price", price)
                .put("price_amount_micros", (long) (Double.parseDouble(price) * 1000000)).put("price_currency_code", "USD")
                .put("title", sku).put("description", sku).toString();
    }

    private void load(String type, String... skus) throws Exception {
        billing.requestProductsInfo(new MRGSBankProductsRequest().add(Arrays.asList(skus), type));
        // The last sku of the request is the one waited for; an empty skus array would throw here.
        await(() -> billing.getProductInfo(skus[skus.length - 1]) != null);
    }

    private void awaitHeard(String... expected) throws Exception {
        recorder.awaitHeard(expected);
    }

    private void await(BooleanSupplier condition) throws Exception {
        recorder.await(condition);
    }
}
