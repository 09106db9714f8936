/*
 * Runs the app's web-based UI in a WebView and connects it to native services: Google sign-in,
 * Google Play or One store billing, FCM token storage, install referrer reports and Adbrix
 * analytics sessions. onCreate reads the store type from a string resource, then builds the
 * sign-in client, runs store-specific setup, configures the WebView with a JavaScript bridge, and
 * finally fetches the FCM token. Web pages call back through the bridge to start purchases, sign
 * in or report events. Purchase data goes to the app server, and a successful credit reloads the
 * charge list page. Failed credits are retried through confirmation dialogs, and a preference flag
 * carries a failed subscription verification into later launches.
 */
package kr.co.teltavik.me.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import app.billing.GoogleInAppHelper;
import app.constants.PrefKeys;
import app.logic.AppStateTracker;
import app.logic.OnestoreChargeLogic;
import app.logic.ReferrerLogic;
import app.logic.SettingLogic;
import app.net.error.NetworkException;
import app.net.request.ApiUrls;
import app.net.request.ChargeClient;
import app.net.response.PurchaseResponse;
import app.net.response.ResultResponse;
import app.phone.PhoneNumberActivity;
import app.push.gcm.GcmRegistrar;
import app.store.CpiType;
import app.store.StoreType;
import app.util.LoadingDialog;
import app.util.Logger;
import app.util.PrefHelper;
import app.util.ToastUtil;

import java.util.List;
import java.util.Locale;

import kr.co.teltavik.me.google.R;
import kr.co.teltavik.me.web.DWebInterface;
import kr.co.teltavik.me.web.DWebView;
import kr.co.teltavik.me.web.DWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own GoogleApiClient callback, so connection success, suspension and failure
 * for the sign-in client built in initListeners all arrive here.
 */
public class ActivityMain extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    private static final String TAG = "ActivityMain";

    private DWebView webView;
    private CookieManager cookieManager;
    private ProgressBar progressBar;

    private GoogleApiClient googleApiClient;
    /**
     * Request code for the sign-in resolution started in resolveSignInError. onActivityResult
     * tests the billing request code first, so if the two values were equal, sign-in results would
     * be sent to the billing helper instead.
     */
    private static final int RC_SIGN_IN = 0;

    /**
     * True while a sign-in resolution screen is open. onConnectionFailed ignores further failures
     * during that time, and onActivityResult clears the flag for any RC_SIGN_IN result.
     */
    private boolean isResolvingError;
    /**
     * Holds the last failure that had a resolution, saved by onConnectionFailed and used by
     * resolveSignInError to start the resolution screen.
     */
    private ConnectionResult connectionResult;
    /**
     * Set only when the web page asks for Google login, so a background connection failure does
     * not pop up an account screen. It is cleared on connect or on an OK sign-in result.
     */
    private boolean shouldResolve;

    /**
     * Filled in onConnected and appended as query values to the SNS login URL. moveSnsLoginUrl
     * does nothing unless both this and userEmail are non-empty.
     */
    private String userId;
    private String userEmail;
    private String gcmUrl;

    /**
     * Captured from the WebView in setupLayout and sent with referrer CPI reports. checkReferrer
     * runs earlier in onCreate, but its thread reads this value only after a delay, on the main
     * thread, after onCreate has returned.
     */
    private String userAgent;

    /**
     * Resolved once in onCreate. It picks the billing backend, whether referrer checks and Adbrix
     * sessions run (not for FULL), and which home and charge URLs are loaded.
     */
    private StoreType storeType;

    /**
     * Created only for the GOOGLE store type, so it stays null otherwise. This is why
     * onPurchaseInApp and onDestroy check it before use.
     */
    private GoogleInAppHelper billingHelper;         // 구글 인앱 라이브러리
    /**
     * Created only for the ONESTORE store type. onPurchaseOneStore and onDestroy test it for null.
     */
    private IapPlugin billingPlugin;        // One store 인앱 라이브러리

    /**
     * Shared by the Google and One store coin retry dialogs and reset to 0 when a purchase starts.
     * A dialog is offered while the count is 2 or less, and each Yes adds one. Trace: failures at
     * counts 0, 1 and 2 each offer a retry, and a failure at count 3 only shows the error toast,
     * so three retries at most.
     */
    private int coinRetryCount = 0;
    /**
     * Caps subscription verification retries in showRetrySubscriptionGoogle with the same rule:
     * once it passes 2, only the error toast is shown.
     */
    private int subscriptionRetryCount = 0;
    /**
     * True during the silent re-verification of a cancelled subscription found at startup. While
     * set, verifySubscriptionGoogle shows no loading dialog, no success toast or reload, and no
     * retry dialog. The method clears it when it finishes.
     */
    private boolean subscriptionRetry =false;

    public PhoneNumberActivity statsHelper;

    /**
     * Sends the Adbrix "AppInstall" retention event on the first launch only. The flag lives in
     * its own preference file, so clearing app data sends it again. The method also points the
     * public prefs field at that file.
     */
    private void checkFirstInstall()
    {
        prefs = getSharedPreferences("FirstInstall", MODE_PRIVATE);
        // A missing key reads as true, so the very first launch takes this branch. The flag is
        // then written false so the event is not repeated.
        if(prefs.getBoolean("FirstInstall", true))
        {
            /////////////////////////////////////////////////////////////////
            IgawAdbrix.retention("AppInstall");
            // Mark first launch done
            prefs.edit().putBoolean("FirstInstall", false).apply();
            /////////////////////////////////////////////////////////////////
        }
    }

    /**
     * Set by checkFirstInstall to the first-install preference file. The bridge's getFcmToken uses
     * a local of the same name for a different file.
     */
    public SharedPreferences prefs;

    /**
     * 전달받은 FCM url 로 이동 처리 한다.
     */
    private void moveFcmUrl(final String url) {
        Logger.debug(TAG, "moveFcmUrl");
        webView.loadUrl(url);
    }

    /**
     * 원스토어 코인 충전을 시작 한다.
     * 1. sendPaymentRequest 사용해 결제 요청
     * 2. 서버에 코인 적립 요청
     */
    private void purchaseOnestore(final String plogInappIdx, String appId, String productId)
    {
        Logger.debug(TAG, "purchaseOnestore. plogInappIdx : " + plogInappIdx + ", appId : " + appId + ", productId : " + productId);
        // Any missing identifier stops the flow before the loading dialog opens or the SDK is
        // called, and the user is asked to choose the product again.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(plogInappIdx))
        {
            ToastUtil.showResource(this, R.string.product_reselect, Toast.LENGTH_LONG);
            return;
        }

        final OnestoreChargeLogic chargeLogic = OnestoreChargeLogic.getInstance(this.getApplicationContext());

        StringBuilder callbackParam = new StringBuilder();
        callbackParam.append("appid=").append(appId).append("&");
        callbackParam.append("product_id=").append(productId);

        LoadingDialog.show(this, true, getString(R.string.coin_processing));

        billingPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {

            @Override
            public void onResponse(IapResponse resp) {
                Logger.debug(TAG, "sendPaymentRequest 결제요청성공.");
                // A null or zero-length SDK response is treated as a failed purchase, and no
                // server credit is attempted.
                if (resp == null || resp.getContentLength() <= 0) {
                    ToastUtil.showResource(ActivityMain.this, R.string.fail_onestore_purchase, Toast.LENGTH_LONG);
                    return;
                }

                try {
                    String respStr = resp.getContentToString();

                    PurchaseResponse response = new PurchaseResponse(respStr);

                    Logger.debug(TAG, "sendPaymentRequest result : " + response.toString());
                    Logger.debug(TAG, "sendPaymentRequest code : " + response.code);

                    // Only the "0000" code moves on to crediting. Any other code shows the
                    // response message to the user and ends the flow.
                    if (!response.code.equals("0000")) {
                        ToastUtil.show(ActivityMain.this, response.message, Toast.LENGTH_LONG);
                        return;
                    }

                    String txid = response.txid;
                    String receipt = response.receipt;

                    Logger.debug(TAG, "sendPaymentRequest txid : " + txid);
                    Logger.debug(TAG, "sendPaymentRequest receipt : " + receipt);

                    // The purchase is stored before the server call. If the credit fails or
                    // throws, the paid transaction is still recorded locally for later retries and
                    // for the startup check in checkOnestoreFailedPurchase.
                    chargeLogic.keepTempPurchaseItem(plogInappIdx, txid, receipt);

                    try {
                        ResultResponse result = chargeLogic.chargeCoin(plogInappIdx, txid, receipt);

                        LoadingDialog.dismiss();

                        if (result.result) {
                            // Removal happens only after the server reports success, so a failed
                            // credit leaves the item kept at the earlier step in place.
                            chargeLogic.removeTempPurchaseItem();
                            ToastUtil.show(ActivityMain.this, getString(R.string.save_complete), Toast.LENGTH_LONG);

                            reloadHomeUrl();

                        } else {
                            ToastUtil.show(ActivityMain.this, result.msg, Toast.LENGTH_LONG);
                            retryOnestoreCharge();
                        }

                    } catch (JSONException | NetworkException e) {
                        Logger.error(TAG, "chargeCoinOneStore err.", e);
                        LoadingDialog.dismiss();
                        retryOnestoreCharge();
                    }

                } catch (JSONException e) {
                    Logger.error(TAG, "sendPaymentRequest parse err.", e);
                    LoadingDialog.dismiss();
                    ToastUtil.showResource(ActivityMain.this, R.string.fail_onestore_purchase, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(String errUrl, String errCode, String errMsg) {
                Logger.debug(TAG, "sendPaymentRequest 결제실패.");
                StringBuilder builder = new StringBuilder();
                builder.append("reqid : ").append(errUrl);
                builder.append("errCode : ").append(errCode);
                builder.append("errMsg : ").append(errMsg);
                LoadingDialog.dismiss();
                ToastUtil.show(ActivityMain.this, builder.toString(), Toast.LENGTH_LONG);
                Logger.debug(TAG, "sendPaymentRequest 결제실패 : " + builder.toString());
            }

        }, new PaymentParams.Builder(appId, productId).build());

    }

    /**
     * 구글 INAPP 구매 처리 리스너 입니다.
     */
    private GoogleInAppHelper.PurchaseListener purchaseListener = new GoogleInAppHelper.PurchaseListener() {
        // Routes a completed Google purchase by its productId. Ids containing SUBS_TYPE go to
        // subscription verification as a paid, auto-renewing subscription, and all others are
        // credited as coins. The same substring test in onPurchaseInApp picked the purchase type.
        @Override
        public void onPurchaseSucceeded(String jsonStr) {
            Logger.debug(TAG, "onPurchaseSuccess. purchaseData : " + jsonStr);
            try {
                JSONObject obj = new JSONObject(jsonStr);

                if (obj.optString("productId", "").contains(GoogleInAppHelper.SUBS_TYPE)) {
                    Logger.debug(TAG, "ITEM_TYPE_SUBS");
                    // Cleared so that this user-started verification shows its loading dialog, its
                    // success toast and, on failure, its retry dialog.
                    subscriptionRetry = false;
                    verifySubscriptionGoogle(true, true, obj);
                } else {
                    Logger.debug(TAG, "ITEM_TYPE_INAPP");
                    chargeCoinGoogle(obj);
                }

            } catch (JSONException e) {
                Logger.error(TAG, "onPurchaseSuccess. json err.", e);
            }
        }


        @Override
        public void onItemAlreadyOwned(final String productId, final GoogleInAppHelper.ItemType itemType, String developerPayload) {
            Logger.debug(TAG, "onPurchaseDuplicate");
            new AlertDialog.Builder(ActivityMain.this)
                    .setTitle(null)
                    .setMessage(getResources().getText(R.string.duplicate_item_msg))
                    .setPositiveButton(getResources().getText(R.string.save), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            billingHelper.queryInventory(itemType, new GoogleInAppHelper.InventoryListener() {
                                @Override
                                public void onQueryFinished(boolean success, List<String> skuList, List<String> purchaseDataList) {
                                    // This stays null when no owned purchase matches or every
                                    // entry fails to parse. In that case nothing is credited and
                                    // no message is shown.
                                    JSONObject obj = null;
                                    for (String jsonData : purchaseDataList) {
                                        try {
                                            JSONObject json = new JSONObject(jsonData);
                                            String id = json.optString("productId", "");
                                            if (id.equals(productId)) {
                                                obj = new JSONObject(jsonData);
                                                break;
                                            }
                                        } catch (JSONException e) {
                                            Logger.error(TAG, "onCheckItem. json err.", e);
                                        }
                                    }

                                    if (obj != null) 
                                    {
                                        chargeCoinGoogle(obj);
                                    }

                                }
                            });
                        }
                    })

                    .create().show();
        }


        @Override
        public void onPurchaseFailed() {
            Logger.debug(TAG, "onPurchaseFail.");
        }
    };

    /**
     * 구글 INAPP 구매 가능 리스너 입니다.
     */
    private GoogleInAppHelper.SetupListener setupListener = new GoogleInAppHelper.SetupListener() {
        // Runs once Google billing setup ends. On success it first re-credits owned in-app items,
        // then, if subscriptions are supported, checks owned subscriptions for cancellations or
        // earlier verification failures.
        public void onSetupFinished(boolean success) {
            Logger.debug(TAG, "googleplay billing connect service result : " + success);
            LoadingDialog.dismiss();

            if (!success) {
                ToastUtil.show(ActivityMain.this, getString(R.string.not_use_googleplay_billing), Toast.LENGTH_LONG);
            }

            else { 
                // Coin items are consumed only after a successful server credit, so any in-app
                // item still owned here was never credited and is sent through chargeCoinGoogle
                // again.
                billingHelper.queryInventory(GoogleInAppHelper.ItemType.ITEM_TYPE_INAPP, new GoogleInAppHelper.InventoryListener() {
                    public void onQueryFinished(boolean success, List<String> skuList, List<String> purchaseDataList) {
                        // The break leaves only the inner sku loop, so each purchase is credited
                        // at most once, while every owned purchase is still visited.
                        for (String jsonData : purchaseDataList) {
                            for (String sku : skuList) {
                                try {
                                    JSONObject obj = new JSONObject(jsonData);
                                    String id = obj.optString("productId", "");
                                    if (id.equals(sku)) {
                                        JSONObject json = new JSONObject(jsonData);
                                        chargeCoinGoogle(json);
                                        break;
                                    }
                                } catch (JSONException e) {
                                    Logger.error(TAG, "checkInventory. json err.", e);
                                }
                            }
                        }

                    }
                });

                //GOOGLE SUBSCRIPTION
                if (billingHelper.isBillingTypeSupported(GoogleInAppHelper.ItemType.ITEM_TYPE_SUBS)) {
                    billingHelper.queryInventory(GoogleInAppHelper.ItemType.ITEM_TYPE_SUBS, new GoogleInAppHelper.InventoryListener() {
                        public void onQueryFinished(boolean success, List<String> skuList, List<String> purchaseDataList) {

                            // Both lists must be non-empty. An empty inventory means no
                            // subscription to check.
                            if(purchaseDataList.size() != 0 && skuList.size() != 0) {

                                for (String jsonData : purchaseDataList) {
                                    Logger.error(TAG, "purchase : " + jsonData);

                                        for (String sku : skuList) {
                                            Logger.error(TAG, "item : " + sku);

                                            try {
                                                JSONObject obj = new JSONObject(jsonData);
                                                String id = obj.optString("productId", "");
                                                if (id.equals(sku)) {
                                                    // 취소한 리스트.
                                                    if (!new JSONObject(jsonData).optBoolean("autoRenewing")) {
                                                        subscriptionRetry = true;
                                                        // The failure flag is cleared before the silent
                                                        // report. If that report fails,
                                                        // verifySubscriptionGoogle sets the flag again but
                                                        // shows no dialog, because subscriptionRetry is set.
                                                        PrefHelper.putBoolean(getApplicationContext(), PrefKeys.userInfoPrefName, PrefKeys.googleSubscriptionFailIdxKey, false);
                                                        JSONObject json = new JSONObject(jsonData);
                                                        verifySubscriptionGoogle(false, false, json);
                                                    }
                                                    // 결제실패한 리스트.
                                                    else {
                                                        // The subscription still renews, but the flag
                                                        // records that an earlier verification failed. The
                                                        // user is offered the retry dialog for this
                                                        // purchase.
                                                        if (PrefHelper.getBoolean(getApplicationContext(), PrefKeys.userInfoPrefName, PrefKeys.googleSubscriptionFailIdxKey, false)) {
                                                            id = new JSONObject(jsonData).optString("productId", "");
                                                            if (id.equals(sku)) {
                                                                JSONObject json = new JSONObject(jsonData);
                                                                showRetrySubscriptionGoogle(json);

                                                            }
                                                        }
                                                    }
                                                    // The matching sku has been handled, so the
                                                    // remaining skus for this purchase are skipped.
                                                    break;
                                                }
                                            } catch (JSONException e) {
                                                Logger.error(TAG, "checkInventory. json err.", e);
                                            }
                                        }
                                }

                            }
                        }
                    });
                }

            }
        };
    };

    /**
     * 구글 INAPP 구매 내역을 AppServer 로 전송해 코인을 적립한다.
     * 적립 성공 시 인앱 상품을 Consume 처리 한다.
     */
    private void chargeCoinGoogle(JSONObject obj) {
        Logger.debug(TAG, "chargeCoinGoogle");
        String payload = obj.optString("developerPayload", "");
        String productId = obj.optString("productId", "");
        String orderId = obj.optString("orderId", "");
        String pkgName = obj.optString("packageName", "");
        String purchaseToken = obj.optString("purchaseToken", "");

        LoadingDialog.show(this, true, getString(R.string.coin_processing));

        try {
            ResultResponse result = ChargeClient.getInstance().chargeCoinGoogle(payload, orderId, productId, pkgName, purchaseToken);

            Logger.debug(TAG, "chargeCoinGoogle. 코인적립 요청");
            if (result.result) 
            {
                Logger.debug(TAG, "chargeCoinGoogle. 코인적립 성공");

                // Consuming only after the credit succeeds keeps failed credits owned, so the
                // setup inventory scan or onItemAlreadyOwned can credit them later.
                billingHelper.consumePurchase(GoogleInAppHelper.ItemType.ITEM_TYPE_INAPP, purchaseToken, new GoogleInAppHelper.ConsumeListener() {
                    @Override
                    public void onConsumeFinished(boolean success) {
                        Logger.debug(TAG, "chargeCoinGoogle. 인앱상품 Consume");
                        if (success)
                        {
                            // The toast and page reload are posted to the UI thread because the
                            // WebView and toasts must be used there.
                            ActivityMain.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() 
                                {
                                    ToastUtil.show(ActivityMain.this, getString(R.string.save_complete), Toast.LENGTH_LONG);
                                    reloadHomeUrl();
                                }
                            });
                        }

                        // The loading dialog is closed whether or not the consume worked. A failed
                        // consume just shows no completion message.
                        LoadingDialog.dismiss();
                    }
                });

            } else 
            {
                Logger.debug(TAG, "코인적립 실패 : " + result.msg);
                showRetryChargeCoinGoogle(obj);
                LoadingDialog.dismiss();
            }

        } catch (Exception ex) {
            Logger.error(TAG, "chargeCoinGoogle err. ", ex);
            showRetryChargeCoinGoogle(obj);
            LoadingDialog.dismiss();
        }
    }

    /**
     * 구글 구독 구매 내역을 AppServer 로 전송해 검증한다.
     */
    private void verifySubscriptionGoogle(boolean isSubscription, boolean isAutoRenew, JSONObject obj) {
        Logger.debug(TAG, "verificationSubscriptionGoogle");

        String payload = "";
        String productId = "";
        String orderId = "";
        String pkgName = "";
        String purchaseToken = "";
        // Kept at -1 only when obj is null. A JSON object without purchaseTime gives 0, the
        // default of optLong.
        long subDate = -1;

        if (obj != null) {
            payload = obj.optString("developerPayload", "");
            productId = obj.optString("productId", "");
            orderId = obj.optString("orderId", "");
            pkgName = obj.optString("packageName", "");
            purchaseToken = obj.optString("purchaseToken", "");

            subDate = obj.optLong("purchaseTime");
        }

        if(!subscriptionRetry)
            LoadingDialog.show(this, true, getString(R.string.subscription_processing));

        try {
            Logger.debug(TAG, "구독 검증 서버 요청.");
            Logger.debug(TAG, "subDate : " + subDate);
            Logger.error(TAG, "구독 여부 : " + (isSubscription ? "결제" : "취소"));
            ResultResponse result = ChargeClient.getInstance().chargeSubscription(isSubscription ? "1" : "2", isAutoRenew ? "1" : "2",
                    payload, orderId, productId, pkgName, purchaseToken, subDate);

            if (result.result) {

                Logger.debug(TAG, "구독 검증 완료.");

                // A verified subscription clears the failure flag, so the next billing setup will
                // not offer a retry for it.
                PrefHelper.putBoolean(getApplicationContext(), PrefKeys.userInfoPrefName, PrefKeys.googleSubscriptionFailIdxKey, false);

                ActivityMain.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!subscriptionRetry) {
                            ToastUtil.show(ActivityMain.this, getString(R.string.subscription_complete), Toast.LENGTH_LONG);
                            webView.loadUrl("javascript:window.location.reload( true )");
                        }
                    }
                });

                LoadingDialog.dismiss();

            } else {
                Logger.debug(TAG, "subscription fail : " + result.msg);
                // The failure flag persists across launches. At the next billing setup, an
                // auto-renewing subscription with this flag set brings up
                // showRetrySubscriptionGoogle.
                PrefHelper.putBoolean(getApplicationContext(), PrefKeys.userInfoPrefName, PrefKeys.googleSubscriptionFailIdxKey, true);

                // During a silent re-verification only the flag is recorded, and the user sees
                // nothing.
                if(!subscriptionRetry)
                {
                    showRetrySubscriptionGoogle(obj);
                    LoadingDialog.dismiss();
                }
            }

        } catch (Exception ex) {
            Logger.error(TAG, "subscription err. ", ex);
            PrefHelper.putBoolean(getApplicationContext(), PrefKeys.userInfoPrefName, PrefKeys.googleSubscriptionFailIdxKey, true);
            if(!subscriptionRetry) {
                showRetrySubscriptionGoogle(obj);
                LoadingDialog.dismiss();
            }
        }
        // Reset at the end so later calls, such as a retry from the dialog, show their UI
        // normally.
        subscriptionRetry = false;
    }

    /**
     * 원스토어 결제 후 적립에 실패한 구매 내역이 있으면 적립을 다시 요청한다.
     */
    private void checkOnestoreFailedPurchase() {
        Logger.debug(TAG, "checkOnestoreFailedPurchase");

        OnestoreChargeLogic chargeLogic = OnestoreChargeLogic.getInstance(this.getApplicationContext());
        if (chargeLogic.hasPendingPurchase()) {
            try {
                ResultResponse result = chargeLogic.chargeCoin();

                if (result.result) {
                    Logger.debug(TAG, "failed purchase coin save.");
                    ToastUtil.showResource(this, R.string.succes_retry_coin_save, Toast.LENGTH_LONG);

                }

            } catch (NetworkException | JSONException e) {
                Logger.error(TAG, "checkOnestoreFailedPurchase err.", e);

            }
        }
    }

    /**
     * Offers to resend a Google coin credit. Yes increments coinRetryCount and calls
     * chargeCoinGoogle again, which can lead back here, so the cap above ends the loop. No shows
     * the error text and leaves the purchase unconsumed.
     */
    private void showRetryChargeCoinGoogle(JSONObject obj) {
        Logger.debug(TAG, "showRetryChargeCoinGoogle");

        if (coinRetryCount > 2) {
            ToastUtil.show(this, getString(R.string.err_coin_info), Toast.LENGTH_LONG);
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible, with no default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getLayoutInflater().inflate(R.layout.dialog_retry_charge_confirm, null);
        dialog.setContentView(view);

        Button btnYes = view.findViewById(R.id.btn_coin_charge_confirm);
        Button btnNo = view.findViewById(R.id.btn_coin_charge_cancel);

        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                coinRetryCount++;
                dialog.dismiss();
                chargeCoinGoogle(obj);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ToastUtil.show(ActivityMain.this, getString(R.string.err_coin_info), Toast.LENGTH_LONG);

                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Called only for store types other than FULL. A thread starts when the referrer has never
     * been checked, or when it was checked for a referrer user whose install report has not been
     * sent yet. Otherwise nothing happens.
     */
    private void checkReferrer() {
        Logger.debug(TAG, "checkReferrer start ");

        if (!ReferrerLogic.isCheckReferrer(getApplicationContext()))
        {
            ReferrerCheckThread checkThread = new ReferrerCheckThread();
            checkThread.start();
        }
        //인스톨 처리
        else {
            if (ReferrerLogic.isReferrerUser(getApplicationContext())) {
                if (!ReferrerLogic.isReferrerSent(getApplicationContext())) {
                    ReferrerCheckThread checkThread = new ReferrerCheckThread();
                    checkThread.start();
                }
            }
        }
    }

    /**
     * 리퍼러 인식 체크 하는 Thread
     *
     */
    class ReferrerCheckThread extends Thread {
        private static final String LOG_TAG = "ReferrerCheckThread";
        @Override
        public void run() {
            // An interrupted sleep is only logged, and the check below still runs, just earlier.
            try{
                Logger.debug(LOG_TAG, "run");
                //인스톨 설치 이후 리퍼러 체크를 7초 까지 한다. 강제로 딜레이를 준다.
                Thread.sleep(7* 1000);
            }
            catch(InterruptedException e)
            {
                Logger.error(LOG_TAG, "ReferrerCheckThread InterruptedException ", e);
            }

            // The result is posted to the main looper, so ReferrerLogic and the userAgent field
            // are used on the UI thread after onCreate has set userAgent.
            new Handler(getMainLooper() ).post(new Runnable() { // 핸들러를 통한 UI 제어
                @Override public void run()
                {
                    CpiType type = ReferrerLogic.getReferrerType(getApplicationContext());
                    Logger.debug(LOG_TAG, "type1 : "  + type);

                    // ME_CPI and ADBRIDX_CPI send an INSTALL report with no login id. ME_EVENT
                    // sends the market referrer instead. Any other type sends nothing.
                    switch (type)
                    {
                        case ME_CPI:
                        case ADBRIDX_CPI:
                            ReferrerLogic.sendCpi(getApplicationContext(), ReferrerLogic.ReferrerAction.INSTALL, userAgent, null);
                            break;
                        case ME_EVENT:
                            ReferrerLogic.sendMarketReferrer(getApplicationContext(), type);
                            break;
                        default:
                            break;
                    }

                    // Marked checked whatever the type, so later launches take the second branch
                    // of checkReferrer.
                    ReferrerLogic.setCheckReferrer(getApplicationContext(), true);
                }

            });

        }



    }
    /**
     * Same cap and dialog pattern as the coin retry, reusing the confirm and cancel button ids.
     * Yes always re-verifies as a paid, auto-renewing subscription with the same purchase JSON.
     */
    private void showRetrySubscriptionGoogle(JSONObject obj) {
        Logger.debug(TAG, "showRetrySubscriptionGoogle");

        if (subscriptionRetryCount > 2) {
            ToastUtil.show(this, getString(R.string.err_subscription_info), Toast.LENGTH_LONG);
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getLayoutInflater().inflate(R.layout.dialog_retry_subscription_confirm, null);
        dialog.setContentView(view);

        Button btnYes = view.findViewById(R.id.btn_coin_charge_confirm);
        Button btnNo = view.findViewById(R.id.btn_coin_charge_cancel);

        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subscriptionRetryCount++;
                dialog.dismiss();
                verifySubscriptionGoogle(true, true, obj);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ToastUtil.show(ActivityMain.this, getString(R.string.err_subscription_info), Toast.LENGTH_LONG);

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs before setupLayout, so webView is still null here. Billing callbacks that reload a page
     * go through reloadHomeUrl, which checks for null. For One store, the plugin is created before
     * the pending purchase check.
     */
    private void initApp() {

        checkFirstInstall();

        initTracker();
        registerGcm();

        if (storeType != StoreType.FULL)
            checkReferrer();

        // The device id is read here only for the log. The bridge's getDeviceId reads it again
        // when a page asks.
        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.debug("permission class init : ", "SSAID : "+ deviceId);

        if (storeType == StoreType.GOOGLE)
            initGoogleBilling();
        else if (storeType == StoreType.ONESTORE) {
            initOnestoreBilling();
            checkOnestoreFailedPurchase();
        }
    }

    /**
     * Only builds the sign-in client with this activity as both listener types. connect is first
     * called when the web page asks for Google login.
     */
    private void initListeners() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    private void initAds() {

    }

    private void initBilling() {
    }

    /**
     * Only shows the push consent prompt when SettingLogic decides it is needed.
     */
    private void initTracker() {
        SettingLogic.showPushConfirmIfNeeded(this);
    }


    /**
     * 뒤로가기 시 더 이상 돌아갈 페이지가 없을 때 사용한다.
     * 어플리케이션을 종료 시키겠냐는 다이얼로그를 출력 한다.
     */
    private void showExitDialog() 
    {
        final Dialog dialog = new Dialog(ActivityMain.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = LayoutInflater.from(ActivityMain.this).inflate(R.layout.dialog_app_finish, null);
        dialog.setContentView(view);

        Button btnOK = view.findViewById(R.id.btn_exit);
        Button btnCancel = view.findViewById(R.id.btn_cancel);

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                ActivityMain.this.finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * FCM 토큰을 받아 저장 하기 위한 메소드
     */
    private void fetchFcmToken()
    {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>()
        {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult)
            {
                String newToken = instanceIdResult.getToken();
                SharedPreferences pref = getSharedPreferences("fcmPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                editor.putString("fcmToken", newToken);
                // commit writes synchronously, so the token is already stored when getFcmToken
                // next reads the same file and key.
                editor.commit();
                Log.e("getMyNewToken : ", "token saved");
            }
        });

    }

    /**
     * DWebView 의 Javascript 호출에 대한 결과 처리 리스너들 초기화 하기 위해 사용
     * Javascript interface 를 설정한다.
     */
    private void setupLayout() 
    {
        Logger.debug(TAG, "setLayout");
        //레이아웃 로딩
        webView = findViewById(R.id.wv_main);
        webView.init();
        userAgent = webView.getSettings().getUserAgentString();
        progressBar = findViewById(R.id.pb_loading);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        /* Android 5.0 이상부터는 Mixed Contents 차단과 3RD party cookie 설정이 필요함 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // NEVER_ALLOW blocks plain-http sub-resources on https pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        //리퍼러 쿠키 설정 [회원가입 권유 쿠키]
        String referrer = ReferrerLogic.getReferrerValue(getApplicationContext());
        if (referrer != null && !referrer.isEmpty()) {
            referrer = ReferrerLogic.parseReferrer(referrer);
        }

        cookieManager.setCookie(".service.example", "ref=" + (referrer == null ? "" : referrer));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                new AlertDialog.Builder(ActivityMain.this)
                        .setTitle(getString(R.string.info_popup_title))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create().show();


                return true;
            };
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(ActivityMain.this)
                        .setTitle(getString(R.string.info_popup_title))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Mirrors the page load progress, which WebView reports from 0 to 100, on the
                // progress bar. The bar is shown and hidden by the client callbacks below.
                progressBar.setProgress(newProgress);
            }

        });

        DWebViewClient client = new DWebViewClient(ActivityMain.this, new DWebViewClient.Callback()
        {
            @Override
            public void onPageStarted() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(final WebView view) 
            {
                // The failing URL is read before the page is replaced, so Yes can reload that
                // address. No leaves the WebView as it is.
                final String url = view.getUrl();
                Logger.debug(TAG, "webview onError url : " + url);
                view.loadUrl("");

                if (ActivityMain.this != null && !ActivityMain.this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this);
                    builder.setMessage(getString(R.string.network_error_msg)).setCancelable(false)
                            .setPositiveButton(getString(android.R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            view.loadUrl(url);
                                        }
                                    })
                            .setNegativeButton(getString(android.R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                    builder.create().show();
                }

            }

            @Override
            public void onPageFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebViewClient(client);

        // Exposes the native actions to page scripts. Each callback below runs when JavaScript on
        // the loaded page calls the matching bridge method.
        DWebInterface daowholeInterface = new DWebInterface(this, new DWebInterface.WebCallback() {
            @Override
            public void onGoogleLogin() {
                Logger.debug(TAG, "googleLogin");
                shouldResolve = true;
                googleApiClient.connect();
            }

            @Override
            public void onJoin(String loginId) {
                Logger.debug(TAG, "onJoin. joinID : " + loginId);
                String savedId = PrefHelper.getString(getApplicationContext(), PrefKeys.userInfoPrefName, PrefKeys.userIdKey);
                // The id is written only when it differs from the stored one.
                if (TextUtils.isEmpty(savedId) || !savedId.equals(loginId)) {
                    PrefHelper.putString(getApplicationContext(), PrefKeys.userInfoPrefName, PrefKeys.userIdKey, loginId);
                }

                //회원가입 Referrer(권유) 전송
                CpiType type = ReferrerLogic.getReferrerType(getApplicationContext());
                if (ReferrerLogic.isReferrerUser(getApplicationContext()) && type != CpiType.ME_EVENT) {
                    if (!ReferrerLogic.isJoinSent(getApplicationContext()))
                        ReferrerLogic.sendCpi(getApplicationContext(), ReferrerLogic.ReferrerAction.JOIN, userAgent, loginId);
                }

            }

            @Override
            public void onPurchaseInApp(String plogInappIdx, String sku) {
                Logger.debug(TAG, "onPurchaseInApp. plogInappIdx : " + plogInappIdx + ". sku : " + sku);
                if (billingHelper != null) {
                    coinRetryCount = 0;
                    if(sku.contains(GoogleInAppHelper.SUBS_TYPE))
                        billingHelper.launchPurchaseFlow(purchaseListener, sku, GoogleInAppHelper.ItemType.ITEM_TYPE_SUBS, plogInappIdx);
                    else
                        billingHelper.launchPurchaseFlow(purchaseListener, sku, GoogleInAppHelper.ItemType.ITEM_TYPE_INAPP, plogInappIdx);
                } else {
                    ToastUtil.show(ActivityMain.this, getString(R.string.not_use_googleplay_billing), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onPurchaseOneStore(String plogInappIdx, String appId, String productId) {
                Logger.debug(TAG, "onPurchaseOneStore. plogInappIdx : " + plogInappIdx + ", appId : " + appId + ", productId : " + productId);

                if (billingPlugin != null) {
                    coinRetryCount = 0;
                    purchaseOnestore(plogInappIdx, appId, productId);
                } else {
                    ToastUtil.show(ActivityMain.this, getString(R.string.not_use_onestore_billing), Toast.LENGTH_LONG);
                }
            }

            @Override
            public String getFcmToken() {
                SharedPreferences prefs = getSharedPreferences("fcmPref", MODE_PRIVATE);
                String mString = prefs.getString("fcmToken","");
                Logger.debug(TAG,"getToken getFcmToken "+ mString);
                return mString; 
            }


            @Override
            public void onInAppPurchasing(String plogInappIdx, String productId, String productName, double price, double discountPrice, int quantity, String referrer, final int countryIndex) // IGAWorks AdBrix 구매 이벤트 전송
            {

                IgawCommerce.Currency currency = null;
                switch (countryIndex) 
                {
                    case 1:
                        currency = IgawCommerce.Currency.KR_KRW;
                        break;
                    case 2:
                        currency = IgawCommerce.Currency.US_USD;
                        break;
                    case 3:
                        currency = IgawCommerce.Currency.JP_JPY;
                        break;
                    case 4:
                        currency = IgawCommerce.Currency.CN_CNY;
                        break;
                    case 5:
                        currency = IgawCommerce.Currency.EU_EUR;
                        break;
                    case 6:
                        currency = IgawCommerce.Currency.HK_HKD;
                        break;
                    case 7:
                        currency = IgawCommerce.Currency.TW_TWD;
                        break;
                    case 8:
                        currency = IgawCommerce.Currency.UK_GBP;
                        break;
                }

                IgawAdbrix.purchase(ActivityMain.this, plogInappIdx,
                        IgawCommerceProductModel.create(productId, productName, price, discountPrice, quantity, currency,
                            IgawCommerceProductCategoryModel.create(referrer),
                                        null), IgawCommerce.IgawPaymentMethod.MobilePayment);
            }

            @Override
            public void onPushSettingChanged(boolean enabled) 
            {
                int strId = enabled ? R.string.set_push_on : R.string.set_push_off;
                ToastUtil.show(ActivityMain.this, getString(strId), Toast.LENGTH_LONG);
            }

            @Override
            public String getDeviceId() {
                return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            @Override
            public void handleData(String loginId) {
                Logger.debug(TAG, "onLogin. loginID : " + loginId);
                String savedId = PrefHelper.getString(getApplicationContext(), PrefKeys.userInfoPrefName, PrefKeys.userIdKey);
                if (TextUtils.isEmpty(savedId) || !savedId.equals(loginId)) {
                    PrefHelper.putString(getApplicationContext(), PrefKeys.userInfoPrefName, PrefKeys.userIdKey, loginId);
                }
            }

            @Override
            public void openCustomTabs(String url) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(ActivityMain.this, Uri.parse(url));

            }
        }, this);
        // Page scripts call the callbacks above through the global object named AndroidBridge.
        webView.addJavascriptInterface(daowholeInterface, "AndroidBridge");


        Bundle extras = getIntent().getExtras();

        // A notification URL extra is followed only if it is non-empty and passes isServiceUrl.
        // Any other launch, or a rejected URL, opens the home page.
        boolean receiveAction = extras != null && extras.getString("url") != null && !extras.getString("url").equalsIgnoreCase("")
                && isServiceUrl(extras.getString("url"));

        if (receiveAction) {
            moveFcmUrl(extras.getString("url"));
        } else {
            moveHome();
        }
    }

    /**
     * Accepts only http or https URLs whose host is the service domain or one of its subdomains.
     * The suffix test includes the leading dot, so a host that only ends with the same letters,
     * with no dot before them, is rejected. A URL without a scheme or host is rejected.
     */
    private boolean isServiceUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        if (!scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("http")) {
            return false;
        }
        // Locale.ROOT keeps the lowercase conversion free of language-specific case rules.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("service.example") || host.endsWith(".service.example");
    }

    /**
     * Loads the charge list page for the current store type after a successful credit. The null
     * check covers billing callbacks that arrive before setupLayout has created the WebView.
     */
    private void reloadHomeUrl() 
    {
        if (webView != null)
        {
            String fillUrl = ApiUrls.getChargeListUrl(storeType);
            webView.loadUrl(fillUrl);
        }
    }

    /**
     * GCM url 로 이동 처리 한다.
     */
    private void moveGcmUrl() {
        Logger.debug(TAG, "moveGcmUrl");
        webView.loadUrl(gcmUrl);
    }

    /**
     *  구글 SNS 로그인 url 로 이동 처리 하기 위한 메소드
     */
    private void moveSnsLoginUrl() {

        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userEmail)) 
        {
            StringBuffer buffer = new StringBuffer();

            if (storeType == StoreType.GOOGLE) {
                buffer.append("https://app.service.example");
                buffer.append("/api/sns_login/and_google_login.php");
            }
            else {
                buffer.append("https://mobile.service.example");
                buffer.append("/api/sns_login/google_login.php");
            }
            buffer.append("?");
            buffer.append("id=").append(userId);
            buffer.append("&");
            buffer.append("email=").append(userEmail);

            Logger.debug(TAG, "move url : " + buffer.toString());

            final String url = buffer.toString();
            ActivityMain.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl(url);

                }
            });

        }

    }

    /**
     * Loads the store-specific fill URL, the page shown when no valid notification URL was given.
     */
    private void moveHome() {
        Logger.debug(TAG, "moveHome");
        String fillUrl = ApiUrls.getFillUrl(storeType);
        webView.loadUrl(fillUrl);
    }

    private void registerGcm() 
    {
        Logger.debug(TAG, "registGCM");
        new GcmRegistrar().register(getApplicationContext());
    }

    /**
     * 구글 SNS 로그인 및 Connect 를 위한 메소드
     */
    private void resolveSignInError() 
    {
        Logger.debug(TAG, "resolveSignInError. ");
        if (connectionResult != null && connectionResult.hasResolution()) 
        {
            try 
            {

                Logger.debug(TAG, "resolveSignInError ==11111111111=== ");
                isResolvingError = true;
                connectionResult.startResolutionForResult(this, RC_SIGN_IN);

            } catch (IntentSender.SendIntentException e) {
                Logger.debug(TAG, "resolveSignInError ==22222=== ");
                isResolvingError = false;
                googleApiClient.connect();
            }
        }
    }

    /**
     * 원스토어 결제만 적립 실패 시 재 시도를 한다.
     */
    private void retryOnestoreCharge() 
    {
        Logger.debug(TAG, "retryOnestoreCharge.");

        if (coinRetryCount > 2) {
            ToastUtil.show(this, getString(R.string.err_coin_info), Toast.LENGTH_LONG);
            return;
        }

        final OnestoreChargeLogic chargeLogic = OnestoreChargeLogic.getInstance(this.getApplicationContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_retry_charge_confirm, null);
        final Dialog dialog = new AlertDialog.Builder(ActivityMain.this)
                .setView(view)
                .create();

        Button btnYes = view.findViewById(R.id.btn_coin_charge_confirm);
        Button btnNo = view.findViewById(R.id.btn_coin_charge_cancel);

        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoadingDialog.show(ActivityMain.this, true, getString(R.string.coin_processing));
                coinRetryCount++;
                try {
                    // The no-argument chargeCoin is used here, as in the startup check, instead of
                    // passing the transaction fields again.
                    ResultResponse result = chargeLogic.chargeCoin();
                    LoadingDialog.dismiss();
                    dialog.dismiss();
                    if (result.result) {
                        chargeLogic.removeTempPurchaseItem();
                        ToastUtil.show(ActivityMain.this, getString(R.string.save_complete), Toast.LENGTH_LONG);

                        reloadHomeUrl();

                    } else {
                        ToastUtil.show(ActivityMain.this, result.msg, Toast.LENGTH_LONG);
                        retryOnestoreCharge();
                    }

                } catch (NetworkException | JSONException e) {
                    Logger.error(TAG, "chargeCoinOneStore err.", e);
                    LoadingDialog.dismiss();
                    dialog.dismiss();
                    retryOnestoreCharge();
                }
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ToastUtil.show(ActivityMain.this, getString(R.string.err_coin_info), Toast.LENGTH_LONG);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 구글 인앱 결제 연결을 설정 한다.
     */
    private void initGoogleBilling() 
    {
        billingHelper = new GoogleInAppHelper(this);
        billingHelper.startSetup(setupListener);

    }

    /**
     * 원스토어 연결 설정 함수
     */
    private void initOnestoreBilling() 
    {
        billingPlugin = IapPlugin.getPlugin(this, "release");
    }

    //================================= GoogleApiCLient ===================================
    @Override
    public void onConnectionFailed(ConnectionResult result) 
    {
        Logger.debug(TAG, "onConnectionFailed result  : " + result.toString());
        if (!result.hasResolution()) 
        {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            return;
        }
        if (!isResolvingError) 
        {
            Logger.debug(TAG, "onConnectionFailed ==========11============");
            connectionResult = result;

            if (shouldResolve)
            {
                Logger.debug(TAG, "onConnectionFailed ==========22============");
                resolveSignInError();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) 
    {
        Logger.debug(TAG, "onConnected. ", connectionHint);
        shouldResolve = false;
        userId = Plus.PeopleApi.getCurrentPerson(googleApiClient).getId();
        userEmail = Plus.AccountApi.getAccountName(googleApiClient);
        moveSnsLoginUrl();
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        Logger.debug(TAG, "onConnectionSuspended. ", cause);
        googleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {

        if (requestCode == GoogleInAppHelper.REQUEST_CODE_PURCHASE) 
        {
            if (!billingHelper.handleActivityResult(purchaseListener, requestCode, resultCode, data)) 
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } 
        else if (requestCode == RC_SIGN_IN) 
        {
            Logger.debug(TAG, "RC_SIGN_IN result call");
            Logger.debug(TAG, "result code : " + resultCode);
            if (resultCode == Activity.RESULT_OK) 
            {
                shouldResolve = false;
                if (!googleApiClient.isConnected())
                {
                    Logger.debug(TAG, "99999");
                    googleApiClient.connect();
                }
            }

            isResolvingError = false;
        }
    }

    //=================================================================================

    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "onCreate");
        setContentView(R.layout.activity_main);

        storeType = StoreType.fromLabel(getString(R.string.app_type));

        initListeners();
        initApp();
        setupLayout();
        fetchFcmToken();
    }

    @Override
    protected void onDestroy() 
    {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        if (billingPlugin != null) {
            billingPlugin.exit();
        }

    }

    @Override
    protected void onPause() 
    {
        Logger.debug(TAG, "onPause");
        super.onPause();

        if (storeType != StoreType.FULL)
        {
            IgawCommon.endSession();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100: {

                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "권한이 거부되어있습니다.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }


    @Override
    protected void onResume() 
    {
        Logger.debug(TAG, "onResume");
        super.onResume();
        AppStateTracker.getInstance().onResume(getApplicationContext());

        if (storeType != StoreType.FULL)
        {
            IgawAdbrix.retention("AppRun");
            IgawCommon.startSession(this);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Logger.debug(TAG, "onStart()");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Logger.debug(TAG, "onStop()");
    }//onStop()
}
