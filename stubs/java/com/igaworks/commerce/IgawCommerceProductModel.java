/*
 * Stand-in for the IGAWorks (Adbrix) SDK's product: it holds the values for the purchase log.
 */
package com.igaworks.commerce;

import java.util.Map;

public class IgawCommerceProductModel {
    private final String text;

    private IgawCommerceProductModel(String text) {
        this.text = text;
    }

    public static IgawCommerceProductModel create(String productId, String productName, double price,
            double discount, int quantity, IgawCommerce.Currency currency,
            IgawCommerceProductCategoryModel category, Map<String, String> extraAttrs) {
        return new IgawCommerceProductModel(productId + " " + productName + " " + price + " " + discount
                + " " + quantity + " " + currency + " " + category + " " + extraAttrs);
    }

    @Override
    public String toString() {
        return text;
    }
}
