/*
 * Drives in-app purchases through ActivityMain's JavaScript bridge while Robolectric routes the
 * billing bind to an UnpaidBillingService subclass that counts buy and inventory calls. The first
 * test checks that a buy ends with no new PURCHASE record on the local ServiceServer and no
 * consumed token. The second seeds owned purchases with a signature the test expects to fail, then
 * answers a buy with the already-owned code. It checks that confirming the resulting dialog runs
 * another inventory query, that neither order is charged or consumed, and that the subscription
 * failure flag stays set.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.android.vending.billing.UnpaidBillingService;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import app.util.PrefHelper;
import host.ServiceServer;
import kr.co.teltavik.me.activity.ActivityMain;
import kr.co.teltavik.me.google.R;
import kr.co.teltavik.me.web.DWebInterface;

@RunWith(RobolectricTestRunner.class)
public class GoogleInAppHelperTest {

    // counts the buys and inventory queries the stand-in is asked, its answers unchanged
    private int buys, queries;
    /**
     * JUnit creates a new test instance for each method, so this object and its counters start
     * fresh in each test.
     */
    private final UnpaidBillingService play = new UnpaidBillingService() {
        @Override
        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            buys++;
            return super.getBuyIntent(v, pkg, sku, type, payload);
        }

        @Override
        public Bundle getPurchases(int v, String pkg, String type, String token) {
            queries++;
            return super.getPurchases(v, pkg, type, token);
        }
    };

    /**
     * Registers a service that matches the billing bind action so bindService resolves, then
     * routes that bind to play. setupActivity runs the activity lifecycle, and idling the main
     * looper lets the service connection and the startup inventory queries finish before the
     * bridge is read.
     */
    private DWebInterface startWithPlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName billing = new ComponentName("com.android.vending", "InAppBillingService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(billing);
        pm.addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(billing, play);
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.wv_main);
        // ActivityMain exposes its DWebInterface to page JavaScript under the name
        // "AndroidBridge".
        return (DWebInterface) shadowOf(webView).getJavascriptInterface("AndroidBridge");
    }

    /**
     * Scans every form the shared server has recorded for the endpoint. Order ids built from
     * nanoTime keep records from other tests from matching.
     */
    private static boolean anyRecordHas(String endpoint, String orderId) throws Exception {
        for (Map<String, String> form : ServiceServer.startOnce().records(endpoint)) {
            if (orderId.equals(form.get("orderId"))) return true;
        }
        return false;
    }

    @Test
    public void purchaseInAppEndsUnpaidThroughPlayStandIn() throws Exception {
        ServiceServer server = ServiceServer.startOnce();
        // The server persists across tests, so the count taken before the buy is the baseline
        // rather than zero.
        int charged = server.records(ServiceServer.PURCHASE).size();
        DWebInterface bridge = startWithPlay();

        bridge.purchaseInApp("12", "coin_100");

        assertEquals(1, buys);
        // An unchanged count means this buy posted no PURCHASE form.
        assertEquals(charged, server.records(ServiceServer.PURCHASE).size());
        assertTrue(play.consumedTokens.isEmpty());
    }

    @Test
    public void alreadyOwnedAndInventoryDropEntriesThatDoNotVerify() throws Exception {
        // Using nanoTime makes the order ids unique on the shared server; the subscription uses
        // the same id plus "s".
        String order = "GPA.owned-" + System.nanoTime();
        // Both seeded entries carry a signature that the test expects not to verify, so inventory
        // handling should drop them.
        play.answerPurchases("coin_500", "{\"orderId\":\"" + order + "\",\"productId\":\"coin_500\","
                + "\"developerPayload\":\"3\",\"packageName\":\"p\",\"purchaseToken\":\"t\"}", "c2lnbmVk");
        play.answerPurchases("month_sub", "{\"orderId\":\"" + order + "s\",\"productId\":\"month_sub\","
                + "\"developerPayload\":\"4\",\"packageName\":\"p\",\"purchaseToken\":\"u\",\"autoRenewing\":false}", "c2lnbmVk");
        Application app = RuntimeEnvironment.getApplication();
        // The flag is set to true beforehand, so the final assertion shows that the dropped
        // subscription did not clear it.
        PrefHelper.putBoolean(app, "pref_name_user_info", "pref_key_google_subscription_fail_idx", true);
        DWebInterface bridge = startWithPlay();

        // Startup asks getPurchases twice.
        assertEquals(2, queries);

        // 7 is Play's ITEM_ALREADY_OWNED, which launchPurchaseFlow hands to onItemAlreadyOwned
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", 7);
        play.answerBuy(owned);
        bridge.purchaseInApp("13", "coin_500");
        // The already-owned answer makes the app show a dialog with duplicate_item_msg.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.duplicate_item_msg), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog and idling the looper runs one more inventory query, which takes
        // the count from 2 to 3.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, queries);

        // Neither dropped entry reached the PURCHASE or SUBSCRIPTION endpoint.
        assertFalse(anyRecordHas(ServiceServer.PURCHASE, order));
        assertFalse(anyRecordHas(ServiceServer.SUBSCRIPTION, order + "s"));
        assertTrue(play.consumedTokens.isEmpty());
        assertTrue(PrefHelper.getBoolean(app, "pref_name_user_info", "pref_key_google_subscription_fail_idx", false));
    }
}
