/*
 * Shared fixture for the billing tests. It resets the billing singleton, starts the service on the
 * given platform, drains leftover receipt checks from the shared server, sets user 42 and
 * registers itself as the delegate. Delegate callbacks become short strings in heard, and valid
 * products are added to products as "sku price". Because billing answers asynchronously, tests
 * wait through load or await, which run the Robolectric main looper until a condition holds or ten
 * seconds pass.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import backend.SdkServer;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.TestService;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsResponse;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the service on a platform with a new billing for the user "42", and records what the
 * billing's delegate hears.
 */
class BillingRecorder implements MRGSBillingDelegate {
    final List<String> heard = new ArrayList<>();
    final List<String> products = new ArrayList<>();
    final Activity activity;
    final SdkServer server;
    final MRGSBilling billing;

    BillingRecorder(MRGSPlatform platform) throws Exception {
        // The old singleton is cleared before the service starts, so that getInstance below builds
        // the billing for this platform instead of returning one made for an earlier test.
        forget();
        activity = TestService.start(platform);
        server = TestService.server();
        // The loop ends at the first null, which leaves the queue empty, so later awaitCall
        // results belong to this test only.
        while (server.awaitCall("bankCheckReceipt", 0) != null) {
            // drops what earlier tests left
        }
        // The user is set before the billing is fetched; receipts sent to the server then carry
        // userId "42".
        MRGSUsers.getInstance().setUserId("42");
        billing = MRGSBilling.getInstance();
        billing.setDelegate(this);
    }

    /**
     * The next started service makes the billing of its own platform.
     */
    static void forget() throws Exception {
        // Clears the private static instance field by reflection, so the next getInstance creates
        // a new billing.
        Field instance = MRGSBilling.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    void load(String type, String... skus) throws Exception {
        // The count is taken first, so the wait ends only when this request adds at least one
        // product; a request that gives no valid product times out.
        int loaded = products.size();
        billing.requestProductsInfo(new MRGSBankProductsRequest().add(Arrays.asList(skus), type));
        await(() -> products.size() > loaded);
    }

    void awaitHeard(String... expected) throws Exception {
        // Waits for at least as many messages as expected, then compares the whole list in order,
        // so an extra, missing or reordered message fails.
        await(() -> heard.size() >= expected.length);
        assertEquals(Arrays.asList(expected), heard);
    }

    void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Each round runs the main looper's pending work and then sleeps 10 ms to let background
        // threads progress; after ten seconds the assert fails and shows what was heard.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out, heard " + heard, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Override
    public void onReceiveProductsResponse(MRGSBankProductsResponse response) {
        for (MRGSBillingProduct product : response.getValidItems()) {
            products.add(product.getSku() + " " + product.getPrice());
        }
    }

    @Override
    public void onReceiveProductsError(MRGSBankProductsResponse response) {
        heard.add("products error " + response.getError().getErrorText());
    }

    @Override
    public void onReceiveSuccessfulPurchase(MRGSBankPurchaseResult result) {
        heard.add("success " + result.getPurchaseItem().getSku());
    }

    @Override
    public void onReceiveFailedPurchase(MRGSBankPurchaseResult result) {
        heard.add("failed " + result.getProductIdentifier() + " " + result.getError().getErrorText());
    }

    @Override
    public void onReceiveCancelledPurchase(MRGSBankPurchaseResult result) {
        heard.add("cancelled " + result.getProductIdentifier());
    }

    @Override
    public void onReceivePendingPurchase(MRGSBankPurchaseResult result) {
        heard.add("pending " + result.getProductIdentifier());
    }

    @Override
    public void onTransactionsRestoreCompleted() {
        heard.add("restored");
    }
}
