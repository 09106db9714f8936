/*
 * Stand-in for the OneStore IAP SDK's payment parameters.
 */
package com.skplanet.dodo.helper;

public class PaymentParams {
    public final String appId;
    public final String productId;

    private PaymentParams(String appId, String productId) {
        this.appId = appId;
        this.productId = productId;
    }

    public static class Builder {
        private final String appId;
        private final String productId;

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public PaymentParams build() {
            return new PaymentParams(appId, productId);
        }
    }
}
