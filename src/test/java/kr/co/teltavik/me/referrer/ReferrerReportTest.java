/*
 * Checks install-referrer handling from the broadcast to the server. Each INSTALL_REFERRER
 * broadcast is stored by ReferrerLogic as a type and a value. Starting ActivityMain reports the
 * stored referrer to the local ServiceServer once and sets a ref cookie, and the bridge's onJoin
 * sends a join record. The report runs on an ActivityMain$ReferrerCheckThread, so tests poll
 * isCheckReferrer with awaitReferrerCheck before reading server records, which they filter with
 * find and only. ReferrerLogic state persists within a test, and the onJoin test seeds that state
 * directly instead of broadcasting.
 */
package kr.co.teltavik.me.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.logic.ReferrerLogic;
import app.store.CpiType;
import app.util.PrefHelper;
import host.ServiceServer;
import kr.co.teltavik.me.activity.ActivityMain;
import kr.co.teltavik.me.google.R;
import kr.co.teltavik.me.web.DWebInterface;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReportTest {
    /**
     * The same application context receives the broadcasts and backs every ReferrerLogic read and
     * write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installReferrerBroadcastStoresTypeAndValue() {
        // Parsing cases: "cpidata_c1" gives ME_CPI with value "c1", and "meevent_e1" gives
        // ME_EVENT with value "e1". Any other referrer gives ADBRIDX_CPI with the whole string
        // Base64-encoded. With no referrer extra, the ck and sn extras are joined as "ck=c1&sn=s2"
        // and then encoded.
        receive(intent().putExtra("referrer", "cpidata_c1"), CpiType.ME_CPI, "c1");
        assertTrue(ReferrerLogic.isReferrerUser(app));
        receive(intent().putExtra("referrer", "meevent_e1"), CpiType.ME_EVENT, "e1");
        receive(intent().putExtra("referrer", "utm_source=h5"), CpiType.ADBRIDX_CPI, b64("utm_source=h5"));
        receive(intent().putExtra("ck", "c1").putExtra("sn", "s2"), CpiType.ADBRIDX_CPI, b64("ck=c1&sn=s2"));
    }

    @Test
    public void startSendsInstallCpiOnceAndSetsRefCookie() throws Exception {
        ServiceServer server = ServiceServer.startOnce();
        // The cookie holds JSON built only from the type, mode and value pairs, so x=c is dropped.
        // The JSON is Base64-encoded and set on the .service.example domain.
        receive(intent().putExtra("referrer", "type=a&mode=m&x=c&value=h5install"), CpiType.ADBRIDX_CPI,
                b64("type=a&mode=m&x=c&value=h5install"));
        Robolectric.setupActivity(ActivityMain.class);
        assertEquals("ref=" + b64("{\"type\":\"a\",\"mode\":\"m\",\"value\":\"h5install\"}"),
                CookieManager.getInstance().getCookie(".service.example"));

        awaitReferrerCheck();
        // Exactly one CPI record must carry the stored value as ref. Its type "1" marks an install
        // report.
        Map<String, String> cpi = only(server.records(ServiceServer.CPI), "ref", b64("type=a&mode=m&x=c&value=h5install"));
        assertEquals("1", cpi.get("type"));
        assertEquals(app.getPackageName(), cpi.get("package_name"));
        assertTrue(ReferrerLogic.isReferrerSent(app));

        // Once the referrer has been sent, a second launch must start no new check thread: every
        // check thread that exists afterwards was already in the earlier set.
        Set<Thread> threads = checkThreads();
        Robolectric.setupActivity(ActivityMain.class);
        assertTrue(threads.containsAll(checkThreads()));
    }

    @Test
    public void startSendsMarketReferrerForEvent() throws Exception {
        ServiceServer server = ServiceServer.startOnce();
        // An event referrer is reported to the market-referrer endpoint, carrying the stored value
        // unchanged.
        receive(intent().putExtra("referrer", "meevent_aDVldmVudA"), CpiType.ME_EVENT, "aDVldmVudA");
        Robolectric.setupActivity(ActivityMain.class);

        awaitReferrerCheck();
        Map<String, String> ref = only(server.records(ServiceServer.MARKET_REFERRER), "market_referrer", "aDVldmVudA");
        assertEquals(app.getPackageName(), ref.get("package_name"));
        assertTrue(ReferrerLogic.isReferrerSent(app));
    }

    @Test
    public void onJoinSendsJoinCpiOnceForReferrerUserNotEvent() throws Exception {
        ServiceServer server = ServiceServer.startOnce();
        // Seeds state as if the install referrer had already been checked and sent, so only join
        // reports remain to be made.
        ReferrerLogic.setReferrerUser(app, true);
        ReferrerLogic.saveReferrerValue(app, b64("h5join"));
        ReferrerLogic.saveMarketReferrer(app, CpiType.ME_CPI);
        ReferrerLogic.setCheckReferrer(app, true);
        ReferrerLogic.setReferrerSent(app, true);
        Activity activity = Robolectric.setupActivity(ActivityMain.class);
        DWebInterface bridge = (DWebInterface) shadowOf((WebView) activity.findViewById(R.id.wv_main))
                .getJavascriptInterface("AndroidBridge");

        // onJoin is called twice, yet only() demands a single record for this joinid, so the
        // second call sends nothing. The user id is still stored.
        bridge.onJoin("h5-joiner");
        bridge.onJoin("h5-joiner");
        assertEquals("h5-joiner", PrefHelper.getString(app, "pref_name_user_info", "pref_key_user_id"));
        Map<String, String> cpi = only(server.records(ServiceServer.CPI), "joinid", "h5-joiner");
        // Type "2" marks a join report, and ref repeats the stored referrer value.
        assertEquals("2", cpi.get("type"));
        assertEquals(b64("h5join"), cpi.get("ref"));
        assertTrue(ReferrerLogic.isJoinSent(app));

        // With an event-type referrer, even after the join flag is reset, onJoin sends nothing.
        // The same holds for a user who is not a referrer user, as the empty finds below show.
        ReferrerLogic.saveMarketReferrer(app, CpiType.ME_EVENT);
        ReferrerLogic.setJoinSent(app, false);
        bridge.onJoin("h5-event");
        ReferrerLogic.saveMarketReferrer(app, CpiType.ME_CPI);
        ReferrerLogic.setReferrerUser(app, false);
        bridge.onJoin("h5-plain");
        assertTrue(find(server.records(ServiceServer.CPI), "joinid", "h5-event").isEmpty());
        assertTrue(find(server.records(ServiceServer.CPI), "joinid", "h5-plain").isEmpty());
    }

    private static Intent intent() {
        return new Intent("com.android.vending.INSTALL_REFERRER");
    }

    /**
     * Idles the main looper so the receiver has run before the stored type and value are read.
     */
    private void receive(Intent intent, CpiType type, String value) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(type, ReferrerLogic.getReferrerType(app));
        assertEquals(value, ReferrerLogic.getReferrerValue(app));
    }

    /**
     * Polls for up to 20 seconds in 100 ms steps. It idles the main looper each round so work
     * posted back from the check thread runs. The final assert fails when the deadline passes
     * first.
     */
    private void awaitReferrerCheck() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!ReferrerLogic.isCheckReferrer(app) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ReferrerLogic.isCheckReferrer(app));
    }

    /**
     * Matches by class-name suffix, because the check thread's class is nested in ActivityMain.
     */
    private static Set<Thread> checkThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("ActivityMain$ReferrerCheckThread")) threads.add(t);
        }
        return threads;
    }

    /**
     * Removes non-matching records in place and returns the same list, so the caller's list is
     * changed too.
     */
    private static List<Map<String, String>> find(List<Map<String, String>> records, String key, String value) {
        records.removeIf(r -> !value.equals(r.get(key)));
        return records;
    }

    /**
     * Fails unless exactly one record has key equal to value, then returns that record.
     */
    private static Map<String, String> only(List<Map<String, String>> records, String key, String value) {
        assertEquals(1, find(records, key, value).size());
        return records.get(0);
    }

    /**
     * NO_WRAP keeps the encoded text on one line, so it can equal stored values, cookie text and
     * query fields exactly.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }
}
