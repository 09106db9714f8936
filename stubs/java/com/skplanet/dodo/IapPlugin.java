/*
 * Stand-in for the OneStore IAP SDK's plug-in (no registry serves the SDK, and no OneStore runs
 * here): every payment request answers unpaid, through the callback's onError.
 */
package com.skplanet.dodo;

import android.content.Context;

import com.skplanet.dodo.helper.PaymentParams;

public class IapPlugin {
    public static final String UNPAID_CODE = "UNPAID";

    public interface RequestCallback {
        void onResponse(IapResponse response);
        void onError(String reqId, String errCode, String errMsg);
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public void sendPaymentRequest(RequestCallback callback, PaymentParams params) {
        callback.onError(params.appId + "/" + params.productId, UNPAID_CODE, "OneStore payment is not available");
    }

    public void exit() {
    }
}
