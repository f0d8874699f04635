/*
 * Runs the billing on the Facebook cloud platform against TestCloudStore. A catalog entry without
 * a productID must be skipped while the others load. A paid purchase is reported, checked on the
 * server with billing "facebook" and then consumed, while an unpaid one fails. Restore checks only
 * purchases of loaded products, and a failed store request is reported as a products error.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.gamingservices.cloudgaming.TestCloudStore;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookCloudBillingTest {
    private BillingRecorder recorder;

    @Before
    public void setUp() throws Exception {
        TestCloudStore.reset();
        // The middle entry has no productID, so only gem and box are expected to load.
        TestCloudStore.setCatalog(product("gem", 0.99), "{\"title\":\"no id\"}", product("box", 1.99));
        recorder = new BillingRecorder(MRGSPlatform.FACEBOOK_CLOUD);
    }

    @After
    public void tearDown() throws Exception {
        BillingRecorder.forget();
    }

    @Test
    public void theCatalogLoadsWithoutABadEntryAPaidPurchaseIsCheckedAndConsumedAnUnpaidOneFails() throws Exception {
        // Only gem is requested, yet both valid catalog entries come back as valid items.
        recorder.load("cons", "gem");
        assertEquals(Arrays.asList("gem $0.99", "box $1.99"), recorder.products);
        TestCloudStore.payNextPurchase();
        recorder.billing.buyItem("gem", "chest-7");
        recorder.awaitHeard("success gem");
        JSONObject receipt = recorder.server.awaitCall("bankCheckReceipt", 0).json();
        assertEquals("facebook", receipt.getString("billing"));
        assertEquals("chest-7", receipt.getString("developerPayload"));
        // The price sent is the numeric priceAmount 0.99, not the "$0.99" display string.
        assertEquals(0.99, receipt.getDouble("price"), 0);
        // Nothing is left owned, which shows the purchase was consumed after the check.
        assertTrue(TestCloudStore.owned().isEmpty());

        recorder.billing.buyItem("gem");
        // No payment was queued for this second purchase, so it fails.
        recorder.awaitHeard("success gem", "failed gem [Billing] payment was not completed");
    }

    @Test
    public void restoreDropsAPurchaseOfAnUnknownProductAndAnErrorWinsOverABody() throws Exception {
        recorder.load("inapp", "gem");
        // gone is not in the catalog, so its purchase is dropped and only gem is checked.
        TestCloudStore.own("gone", "");
        TestCloudStore.own("gem", "");
        recorder.billing.restoreTransaction();
        recorder.awaitHeard("success gem", "restored");
        assertEquals("gem", recorder.server.awaitCall("bankCheckReceipt", 0).json().getString("productSku"));
        // Null means no second receipt check was queued.
        assertNull(recorder.server.awaitCall("bankCheckReceipt", 0));

        // The next store request fails with code 190; its error is reported instead of a product
        // list.
        TestCloudStore.failNextRequest(190, "the cloud is busy");
        recorder.billing.requestProductsInfo(new MRGSBankProductsRequest().add(Arrays.asList("gem"), "cons"));
        recorder.awaitHeard("success gem", "restored", "products error [Billing] the cloud is busy");
    }

    private static String product(String sku, double price) throws Exception {
        return new JSONObject().put("productID", sku).put("title", sku).put("price", "$" + price)
                .put("priceAmount", price).put("priceCurrencyCode", "USD").toString();
    }
}
