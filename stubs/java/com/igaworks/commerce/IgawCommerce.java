/*
 * Stand-in for the IGAWorks (Adbrix) SDK's commerce constants.
 */
package com.igaworks.commerce;

public class IgawCommerce {
    public enum Currency { KR_KRW, US_USD, JP_JPY, CN_CNY, EU_EUR, HK_HKD, TW_TWD, UK_GBP }

    public enum IgawPaymentMethod { MobilePayment }
}
