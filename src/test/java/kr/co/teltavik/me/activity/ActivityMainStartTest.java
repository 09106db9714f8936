/*
 * Launches ActivityMain once and checks its initial state: the WebView loads the Google-store URL
 * from ApiUrls, mixed content is never allowed, and a dialog carrying the agree button is showing.
 */
package kr.co.teltavik.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.net.request.ApiUrls;
import app.store.StoreType;
import kr.co.teltavik.me.google.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainStartTest {

    @Test
    public void startLoadsHomeAndAsksForPushConsent() {
        // setupActivity completes create, start and resume, so the first load and the consent
        // dialog have already happened before these checks.
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);

        WebView webView = activity.findViewById(R.id.wv_main);
        assertEquals(ApiUrls.getFillUrl(StoreType.GOOGLE), shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The agree button marks the showing dialog as the push-consent dialog rather than some
        // other dialog.
        assertNotNull(dialog.findViewById(R.id.btn_agree));
    }
}
