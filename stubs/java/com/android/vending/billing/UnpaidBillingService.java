/*
 * Stand-in for Google Play's billing service binder (no Play Store runs here). It answers unpaid:
 * billing supported, nothing owned, and a buy that comes back cancelled by the user. Only a
 * test's own call to answerPurchases / answerBuy sets another answer.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Unlike the Play service, these calls ignore apiVersion, packageName and type, getPurchases
 * ignores continuationToken and returns all recorded purchases at once, and consumePurchase
 * records any token and answers 0, owned or not.
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private final ArrayList<String> skus = new ArrayList<>();
    private final ArrayList<String> purchaseData = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();
    private Bundle buyAnswer;
    public final ArrayList<String> consumedTokens = new ArrayList<>();

    public void answerPurchases(String sku, String data, String signature) {
        skus.add(sku);
        purchaseData.add(data);
        signatures.add(signature);
    }

    public void answerBuy(Bundle answer) {
        buyAnswer = answer;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (buyAnswer != null) return buyAnswer;
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(skus));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchaseData));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        consumedTokens.add(purchaseToken);
        return RESULT_OK;
    }
}
