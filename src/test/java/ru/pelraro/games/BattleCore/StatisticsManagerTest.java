/*
 * Exercises StatisticsManager: authorizing users and sending their statistics, looking up and
 * buying products through TestPlayStore, failed purchases, the support screen, metrics and local
 * pushes. Each test starts the app through TestApp and then waits on what the code leaves behind.
 * That may be lines told to native code (awaitNative), requests the local server kept (awaitCall,
 * awaitMetric) or log lines. The helpers at the top build a catalog entry, a purchase result that
 * carries only an error, and a log search.
 */
package ru.pelraro.games.BattleCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPlayStore;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult;
import games.my.mrgs.notifications.MRGSNotificationCenter;
import games.my.mrgs.notifications.MRGSPushNotification;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ru.pelraro.games.BattleCore.messages.Message;
import ru.pelraro.games.BattleCore.messages.SharedMessageDispatcher;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

    /**
     * Only productId and price are checked later; the other fields are fixed, so every product has
     * the same 990000 micros and USD whatever its price string says.
     */
    private static String product(String sku, String price) throws Exception {
        return new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                .put("price_amount_micros", 990000).put("price_currency_code", "USD")
                .put("title", sku).put("description", sku).toString();
    }

    private static MRGSBankPurchaseResult failed(MRGSError error) {
        // A dynamic proxy implements MRGSBankPurchaseResult: getError gives the error passed in,
        // and every other method gives null. Any of its methods that returns a primitive cannot be
        // called, since that null cannot be unboxed.
        return (MRGSBankPurchaseResult) Proxy.newProxyInstance(StatisticsManagerTest.class.getClassLoader(),
                new Class<?>[]{MRGSBankPurchaseResult.class}, (proxy, method, args) -> method.getName().equals("getError") ? error : null);
    }

    private static boolean logged(String tag, String text) {
        // Matches by contains, so a log message only has to include the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void aUserIsAuthorizedReportedAndLoggedOut() throws Exception {
        TestApp.start();
        List<String> heard = new ArrayList<>();
        SharedMessageDispatcher.Listener listener = (Message message) -> heard.add(message.getType());
        SharedMessageDispatcher.getInstance().addListener(listener);
        // Authorizing sends USER_REGISTERED and then USER_AUTHORIZED to the listeners before it
        // returns, and it makes "7" the current user id.
        StatisticsManager.authorize(7);
        SharedMessageDispatcher.getInstance().removeListener(listener);
        assertEquals("7", MRGSUsers.getInstance().getCurrentUserId());
        assertEquals("[CoreMessageType.USER_REGISTERED, CoreMessageType.USER_AUTHORIZED]", heard.toString());

        StatisticsManager.sendPlayerStatistics(5, 3);
        // The statistics reach the server asynchronously; the body must carry userId 7, playerId 5
        // and countryId 3, joined here as "7 5 3".
        JSONObject statistics = TestApp.server().awaitCall("playerStatistics", 5000).json();
        assertEquals("7 5 3", statistics.getString("userId") + " " + statistics.getInt("playerId") + " " + statistics.getInt("countryId"));
        new StatisticsManager().logout();
        assertNull(MRGSUsers.getInstance().getCurrentUserId());
    }

    @Test
    public void productsReachNativeCodeAsSkuAndPricePairs() throws Exception {
        TestApp.start();
        // The query lists SKUs joined by ';', and native code must get SKU;price pairs back in the
        // same order. So "gem;box" turns into updateProducts(gem;0.99;box;1.99).
        TestPlayStore.setCatalog(product("gem", "0.99"), product("box", "1.99"));
        StatisticsManager.getProductsInfo("gem;box");
        TestApp.awaitNative("updateProducts(gem;0.99;box;1.99)");
        assertTrue(StatisticsManager.isBillingAvailable());
    }

    @Test
    public void aPaidPurchaseEndsInTheFastExchangeAndAnUnpaidOneInItsFailure() throws Exception {
        TestApp.start();
        TestPlayStore.setCatalog(product("gem", "0.99"));
        // The test authorizes a user and waits for updateProducts, so the product query has
        // finished before the purchase starts.
        StatisticsManager.authorize(7);
        StatisticsManager.getProductsInfo("gem");
        TestApp.awaitNative("updateProducts(gem;0.99)");
        List<Message> heard = new ArrayList<>();
        SharedMessageDispatcher.Listener listener = heard::add;
        SharedMessageDispatcher.getInstance().addListener(listener);
        // Only the next purchase flow is paid, as PURCHASED with a signature, so the first buy
        // succeeds; the second buy below is expected to fail.
        TestPlayStore.payNextFlow(Purchase.PurchaseState.PURCHASED, "sig");
        StatisticsManager.buy("gem");
        TestApp.awaitNative("setFastExchange()");
        SharedMessageDispatcher.getInstance().removeListener(listener);
        // The first message heard must be PURCHASE_COMPLETED, and a purchase event naming the SKU
        // must be logged under the AppEventsLogger tag.
        assertEquals("CoreMessageType.PURCHASE_COMPLETED", heard.get(0).getType());
        assertTrue(logged("AppEventsLogger", "fb_mobile_purchase Bundle[{fb_content_id=gem}]"));

        StatisticsManager.buy("gem");
        TestApp.awaitNative("onPurchaseFail(gem)");
        // endsWith fixes the order: onPaymentEnd comes right before onPurchaseFail and nothing
        // follows it. The failure must also send a metric whose objectId is 501.
        assertTrue(TestApp.nativeCalls().endsWith("onPaymentEnd()\nonPurchaseFail(gem)\n"));
        TestApp.awaitMetric("\"objectId\":501");
    }

    @Test
    public void aFailedPurchaseIsCountedByItsErrorsPrefix() throws Exception {
        TestApp.start();
        StatisticsManager statistics = new StatisticsManager();
        // An error whose text starts with "[MRGS]" must lead to a metric with objectId 500.
        statistics.onReceiveFailedPurchase(failed(new MRGSError(1, "[MRGS] no user")));
        TestApp.awaitMetric("\"objectId\":500");
        statistics.onReceiveFailedPurchase(failed(new MRGSError(1, "other")));
        // A result with no error at all must be handled without throwing.
        statistics.onReceiveFailedPurchase(failed(null));
        // The log must end with three onPaymentEnd lines, one for each failure; after them, a
        // metric with objectId 1425 must still arrive.
        assertTrue(TestApp.nativeCalls().endsWith("onPaymentEnd()\nonPaymentEnd()\nonPaymentEnd()\n"));
        TestApp.awaitMetric("\"objectId\":1425");
    }

    @Test
    public void theSupportScreenOpensWithTheGamesTexts() throws Exception {
        TestApp.start();
        StatisticsManager.openSupport();
        TestApp.idle();
        Dialog screen = ShadowDialog.getLatestDialog();
        // The dialog's content view holds the WebView as its first child, and its last loaded URL
        // must be the support page for the battlecore project.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(screen.isShowing());
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().contains("/support/page?projectId=battlecore"));
    }

    @Test
    public void gameMetricsGoToTheServer() throws Exception {
        TestApp.start();
        StatisticsManager.sendGameErrorMetric(StatisticsManager.GENERAL_NATIVE_CRASH);
        // awaitMetric matches text in the raw body, so these fields must appear in this order and
        // without spaces.
        TestApp.awaitMetric("\"metricId\":204,\"level\":1,\"value\":1,\"objectId\":1424");
        // The arguments are not in body order: sendMetric(9, 2, 3, 4) must send metricId 9, level
        // 3, value 2 and objectId 4, so the second argument is the value and the third the level.
        StatisticsManager.sendMetric(9, 2, 3, 4);
        TestApp.awaitMetric("\"metricId\":9,\"level\":3,\"value\":2,\"objectId\":4");
    }

    @Test
    public void aLocalPushReachesTheGamesDelegate() throws Exception {
        BattleCoreActivity activity = TestApp.start();
        // The push is due a second from now; instead of waiting, the test fires its alarm by hand
        // from the shadow AlarmManager and then idles the looper.
        MRGSPushNotification push = new MRGSPushNotification(77, "Title", "Energy is full", new Date(System.currentTimeMillis() + 1000));
        push.setDeveloperPayload(new MRGSMap("energy", 10));
        MRGSNotificationCenter.getInstance().addLocalPush(push);
        ShadowAlarmManager alarms = Shadows.shadowOf(activity.getSystemService(AlarmManager.class));
        alarms.getNextScheduledAlarm().operation.send();
        TestApp.idle();
        // The delegate must log the id, title, text and payload in that order.
        assertTrue(logged("StatisticsManager", "receivedNotification 77 Title Energy is full {energy=10}"));
    }
}
