/*
 * Runs the billing on the Huawei platform against TestAppGallery. A purchase goes through
 * HuaweiPurchaseActivity. The test catches the intent the billing starts, builds that activity,
 * lets it open the pay screen and hands it the paid result from TestAppGallery. The purchase is
 * then checked with billing "huawei", consumed, and the activity finishes. A product already owned
 * fails to buy, and restore checks only owned purchases of loaded products.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.TestAppGallery;

import games.my.mrgs.MRGSPlatform;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HuaweiBillingTest {
    private BillingRecorder recorder;

    @Before
    public void setUp() throws Exception {
        TestAppGallery.reset();
        TestAppGallery.setCatalog(product("gem", 0, 0.99), product("box", 1, 1.99));
        recorder = new BillingRecorder(MRGSPlatform.HUAWEI);
    }

    @After
    public void tearDown() throws Exception {
        BillingRecorder.forget();
    }

    @Test
    public void aPaidPurchaseIsCheckedAndConsumedAndAHeldProductFails() throws Exception {
        recorder.load("cons", "gem");
        // gem and box are loaded in separate requests, as consumable and in-app, and each load
        // waits for its own product.
        recorder.load("inapp", "box");
        assertEquals(Arrays.asList("gem 0.99", "box 1.99"), recorder.products);
        recorder.billing.buyItem("gem", "chest-7");
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent once it appears; each poll takes
        // the next started activity off the shadow's queue.
        recorder.await(() -> (started[0] = shadowOf(recorder.activity).getNextStartedActivity()) != null);
        // setup takes the activity through create, start and resume with the billing's intent, and
        // during that it starts the pay screen for a result.
        Activity purchase = Robolectric.buildActivity(HuaweiPurchaseActivity.class, started[0]).setup().get();
        Intent payScreen = shadowOf(purchase).getNextStartedActivityForResult().intent;
        // The pay screen's own intent is passed to TestAppGallery.pay to build the paid result
        // data.
        shadowOf(purchase).receiveResult(payScreen, Activity.RESULT_OK, TestAppGallery.pay(payScreen));
        recorder.awaitHeard("success gem");
        // The purchase activity finishes once the result has been handled.
        assertTrue(purchase.isFinishing());
        JSONObject receipt = recorder.server.awaitCall("bankCheckReceipt", 0).json();
        assertEquals("huawei", receipt.getString("billing"));
        assertEquals("chest-7", receipt.getString("developerPayload"));
        assertTrue(TestAppGallery.owned().isEmpty());

        // box is owned before it is bought, so the purchase fails with the owned message.
        TestAppGallery.own("box", "");
        recorder.billing.buyItem("box");
        recorder.awaitHeard("success gem", "failed box [Billing] the product is owned");
    }

    @Test
    public void restoreChecksTheHeldPurchasesOfLoadedProductsOnly() throws Exception {
        recorder.load("inapp", "box");
        // gem is owned but not loaded in this test, so only box is checked.
        TestAppGallery.own("gem", "");
        TestAppGallery.own("box", "");
        recorder.billing.restoreTransaction();
        recorder.awaitHeard("success box", "restored");
        assertEquals("box", recorder.server.awaitCall("bankCheckReceipt", 0).json().getString("productSku"));
        assertNull(recorder.server.awaitCall("bankCheckReceipt", 0));
    }

    private static String product(String sku, int priceType, double price) throws Exception {
        return new JSONObject().put("productId", sku).put("priceType", priceType).put("price", String.valueOf(price))
                .put("microsPrice", (long) (price * 1000000)).put("currency", "USD").toString();
    }
}
