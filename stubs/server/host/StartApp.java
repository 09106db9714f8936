/*
 * Start command of the app in its host here, Robolectric: opens ActivityMain as the launcher does
 * and prints what its screen then shows. Run it with the README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.teltavik.me.activity.ActivityMain;
import kr.co.teltavik.me.google.R;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServiceServer.startOnce();
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        // Unlike a device's continuously running main looper, Robolectric's runs posted tasks only
        // when idled; this runs those already due, so delayed or later-posted work is missing from
        // the printout.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.wv_main);
        System.out.println("[screen] ActivityMain, WebView URL loaded: " + shadowOf(webView).getLastLoadedUrl());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("[screen] dialog up, its texts: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("[screen] toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }
}
