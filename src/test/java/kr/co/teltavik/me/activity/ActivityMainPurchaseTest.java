/*
 * Exercises ActivityMain's purchase handling. With the billing bind routed to a plain
 * UnpaidBillingService, the test reads the private purchaseListener by reflection and feeds it
 * purchase JSON directly. A coin purchase is charged on the local ServiceServer, its token
 * consumed, a toast shown and the charge list loaded. A refused charge opens a dialog whose cancel
 * shows an error and whose confirm retries. A subscription is verified on the server and clears
 * the failure flag, while a refused one sets it. Without billing, startup toasts that Play billing
 * is unusable, and OneStore purchases are refused.
 */
package kr.co.teltavik.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import com.android.vending.billing.UnpaidBillingService;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.billing.GoogleInAppHelper;
import app.net.request.ApiUrls;
import app.store.StoreType;
import app.util.PrefHelper;
import host.ServiceServer;
import kr.co.teltavik.me.google.R;
import kr.co.teltavik.me.web.DWebInterface;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainPurchaseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final UnpaidBillingService play = new UnpaidBillingService();
    private ActivityMain activity;

    // enters behind GoogleInAppHelper's signature check, which stays in force
    private GoogleInAppHelper.PurchaseListener startWithPlay() throws Exception {
        ComponentName billing = new ComponentName("com.android.vending", "InAppBillingService");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(billing);
        pm.addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(billing, play);
        activity = Robolectric.setupActivity(ActivityMain.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Depends on the field being named purchaseListener; renaming it makes this throw
        // NoSuchFieldException.
        Field field = ActivityMain.class.getDeclaredField("purchaseListener");
        field.setAccessible(true);
        return (GoogleInAppHelper.PurchaseListener) field.get(activity);
    }

    private static String purchase(String productId, String orderId, String payload) {
        // purchaseTime 1500 is later recorded as subDate. The token is "tok-" plus the orderId, so
        // consumed tokens can be matched to their order.
        return "{\"productId\":\"" + productId + "\",\"orderId\":\"" + orderId + "\",\"developerPayload\":\""
                + payload + "\",\"packageName\":\"kr.co.teltavik.me.google\",\"purchaseToken\":\"tok-" + orderId
                + "\",\"purchaseTime\":1500,\"autoRenewing\":true}";
    }

    private static Map<String, String> recordOf(String endpoint, String orderId) throws Exception {
        List<Map<String, String>> forms = ServiceServer.startOnce().records(endpoint);
        for (Map<String, String> form : forms) {
            if (orderId.equals(form.get("orderId"))) return form;
        }
        return null;
    }

    private void click(int button) {
        // Clicks a button in the most recent dialog; if that dialog has no view with the id,
        // findViewById returns null and the click throws.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void verifiedPurchaseChargesAndIsConsumedRefusedChargeOffersRetry() throws Exception {
        String order = "GPA.coin-" + System.nanoTime();
        GoogleInAppHelper.PurchaseListener listener = startWithPlay();

        listener.onPurchaseSucceeded(purchase("coin_100", order, "21"));
        assertEquals("21", recordOf(ServiceServer.PURCHASE, order).get("plog_inapp_idx"));
        // Exactly one token has been consumed, and it is this order's.
        assertEquals("[tok-" + order + "]", play.consumedTokens.toString());
        assertEquals(app.getString(R.string.save_complete), ShadowToast.getTextOfLatestToast());
        WebView webView = activity.findViewById(R.id.wv_main);
        // After a successful charge the WebView loads the Google charge list URL.
        assertEquals(ApiUrls.getChargeListUrl(StoreType.GOOGLE), shadowOf(webView).getLastLoadedUrl());

        // the server refuses the same order again
        listener.onPurchaseSucceeded(purchase("coin_100", order, "21"));
        // The server refuses the already-charged order, so a dialog appears; cancel closes it with
        // err_coin_info.
        click(R.id.btn_coin_charge_cancel);
        assertEquals(app.getString(R.string.err_coin_info), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        listener.onPurchaseSucceeded(purchase("coin_100", order, "21"));
        // Baseline toast count, used to show that the retries add exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        for (int retry = 0; retry < 3; retry++) {
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Each confirm resends the charge, which the server keeps refusing. After the third
            // confirm the dialog closes.
            click(R.id.btn_coin_charge_confirm);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.err_coin_info), ShadowToast.getTextOfLatestToast());
        // Refused charges consume nothing, so only the first token has been consumed.
        assertEquals(1, play.consumedTokens.size());
    }

    @Test
    public void subscriptionIsVerifiedOnServerAndFailureStoresFlagAndOffersRetry() throws Exception {
        String order = "GPA.sub-" + System.nanoTime();
        GoogleInAppHelper.PurchaseListener listener = startWithPlay();

        listener.onPurchaseSucceeded(purchase("month_sub", order, "31"));
        Map<String, String> form = recordOf(ServiceServer.SUBSCRIPTION, order);
        // The form carries inappState 1, inappType 1, the payload as plog_inapp_idx, the product
        // id, and purchaseTime 1500 as subDate.
        assertEquals("1|1|31|month_sub|1500", form.get("inappState") + "|" + form.get("inappType") + "|"
                + form.get("plog_inapp_idx") + "|" + form.get("productId") + "|" + form.get("subDate"));
        assertEquals(app.getString(R.string.subscription_complete), ShadowToast.getTextOfLatestToast());
        // The lookup default is true, so reading false proves that false was stored.
        assertFalse(PrefHelper.getBoolean(app, "pref_name_user_info", "pref_key_google_subscription_fail_idx", true));

        // without a payload the server refuses it
        listener.onPurchaseSucceeded(purchase("month_sub", order + "x", ""));
        // The lookup default is false here, so reading true proves the refusal stored true.
        assertTrue(PrefHelper.getBoolean(app, "pref_name_user_info", "pref_key_google_subscription_fail_idx", false));
        click(R.id.btn_coin_charge_cancel);
        assertEquals(app.getString(R.string.err_subscription_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPlayBillingAndInThisFlavourPurchasesAreRefused() {
        // No billing service is registered in this test, so startup shows the
        // not_use_googleplay_billing toast.
        activity = Robolectric.setupActivity(ActivityMain.class);
        assertEquals(app.getString(R.string.not_use_googleplay_billing), ShadowToast.getTextOfLatestToast());

        WebView webView = activity.findViewById(R.id.wv_main);
        ((DWebInterface) shadowOf(webView).getJavascriptInterface("AndroidBridge")).purchaseOneStore("41", "app", "coin_100");
        assertEquals(app.getString(R.string.not_use_onestore_billing), ShadowToast.getTextOfLatestToast());
    }
}
