/*
 * Stand-in for the IGAWorks (Adbrix) SDK's event tracking: it logs each event with its values.
 */
package com.igaworks.adbrix;

import android.content.Context;
import android.util.Log;

import com.igaworks.IgawCommon;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

/**
 * Unlike the real SDK, events are only logged, never sent.
 */
public class IgawAdbrix {
    public static void retention(String activityName) {
        Log.i(IgawCommon.TAG, "retention " + activityName);
    }

    public static void firstTimeExperience(String activityName) {
        Log.i(IgawCommon.TAG, "firstTimeExperience " + activityName);
    }

    public static void purchase(Context context, String orderId, IgawCommerceProductModel product,
                                IgawCommerce.IgawPaymentMethod paymentMethod) {
        Log.i(IgawCommon.TAG, "purchase " + orderId + " " + product + " " + paymentMethod);
    }
}
