/*
 * Drives ActivityMain under Robolectric and checks its main-screen behaviour: the push-consent
 * dialog, back-button handling, JavaScript alert and confirm, the loading bar and the reload
 * offered after a load error. start() builds a fresh activity and stores it and its WebView in
 * fields, so every test calls it before using the other helpers. click and press each act on
 * whichever dialog was shown most recently. Answers written through SettingLogic carry over
 * between start() calls within one test, and the consent test relies on that.
 */
package kr.co.teltavik.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.logic.SettingLogic;
import kr.co.teltavik.me.google.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainScreensTest {

    /**
     * Replaced on each start(), so later assertions always refer to the most recently built
     * activity.
     */
    private ActivityMain activity;
    private WebView webView;

    /**
     * Runs the full create-start-resume cycle. It returns the WebView's shadow so tests can read
     * loaded URLs, installed clients and back-navigation counts.
     */
    private ShadowWebView start() {
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        webView = activity.findViewById(R.id.wv_main);
        return shadowOf(webView);
    }

    /**
     * Clicks the view with this id in the latest dialog and asserts that the click dismissed it.
     * The returned dialog lets a caller later use assertSame to prove that no newer dialog has
     * appeared.
     */
    private static Dialog click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    /**
     * Presses an AlertDialog button, for example BUTTON_POSITIVE, then idles the main looper so
     * work posted by the click runs before the caller asserts.
     */
    private static AlertDialog press(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void pushConsentAnswerIsStoredAndNotAskedAgain() {
        start();
        // The first launch asks for consent. Agreeing turns push on and also marks the question as
        // answered.
        click(R.id.btn_agree);
        assertTrue(SettingLogic.isPushEnabled(activity));
        assertTrue(SettingLogic.isPushConfirmed(activity));

        // Clearing the answered flag makes the next launch ask again. Cancelling turns push off
        // but still counts as an answer.
        SettingLogic.setPushConfirm(activity, false);
        start();
        Dialog answered = click(R.id.btn_cancel);
        assertFalse(SettingLogic.isPushEnabled(activity));
        assertTrue(SettingLogic.isPushConfirmed(activity));

        // With the answered flag set, a third launch shows no dialog, so the latest dialog is
        // still the one answered above.
        start();
        assertSame(answered, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backGoesBackInPageElseExitDialogExitsOrStays() {
        ShadowWebView web = start();
        Dialog consent = click(R.id.btn_agree);
        // When the page has history, back navigates inside the WebView once and opens no exit
        // dialog.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertSame(consent, ShadowDialog.getLatestDialog());

        // Without page history, back opens the exit dialog. Cancel keeps the activity, and the
        // exit button then finishes it.
        web.setCanGoBack(false);
        activity.onBackPressed();
        click(R.id.btn_cancel);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        click(R.id.btn_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jsAlertAndConfirmBecomeDialogs() {
        WebChromeClient chrome = start().getWebChromeClient();
        // Collects every JsResult that reaches the receiver. The final assertion expects only the
        // two confirmed results here, while the negative answer is checked through the shadow's
        // cancelled flag.
        final List<JsResult> confirmed = new ArrayList<>();
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                confirmed.add(result);
            }
        };
        JsResult alert = new JsResult(receiver);
        JsResult yes = new JsResult(receiver);
        JsResult no = new JsResult(receiver);
        String url = webView.getUrl();

        // Returning true means the chrome client handles the prompt itself. Each prompt becomes an
        // AlertDialog showing the page's text, and the positive button confirms the result.
        assertTrue(chrome.onJsAlert(webView, url, "alert", alert));
        assertEquals("alert", shadowOf(press(AlertDialog.BUTTON_POSITIVE)).getMessage());
        assertTrue(chrome.onJsConfirm(webView, url, "ok?", yes));
        assertEquals("ok?", shadowOf(press(AlertDialog.BUTTON_POSITIVE)).getMessage());
        assertTrue(chrome.onJsConfirm(webView, url, "ok?", no));
        // The negative button on the third prompt cancels the result named no.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(alert, yes), confirmed);
        assertFalse(shadowOf(yes).wasCancelled());
        assertTrue(shadowOf(no).wasCancelled());
    }

    @Test
    public void progressBarFollowsPageAndErrorOffersReload() {
        ShadowWebView web = start();
        String url = web.getLastLoadedUrl();
        ProgressBar bar = activity.findViewById(R.id.pb_loading);

        // Finishing the first load hides the bar, a new load shows it, and the bar's progress
        // follows the chrome client's value, so 42 stays 42.
        web.getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, bar.getVisibility());
        web.getWebViewClient().onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        web.getWebChromeClient().onProgressChanged(webView, 42);
        assertEquals(42, bar.getProgress());

        // A load error, here code -2, shows the network error message and leaves the WebView's
        // last loaded URL empty. The positive button loads the failed URL again.
        web.getWebViewClient().onReceivedError(webView, -2, "offline", url);
        assertEquals(activity.getString(R.string.network_error_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("", web.getLastLoadedUrl());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(url, web.getLastLoadedUrl());
    }
}
