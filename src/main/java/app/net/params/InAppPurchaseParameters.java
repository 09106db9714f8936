package app.net.params;

/**
 * inapp 로그시 사용될 request parameter 모델 클래스.
 *
 */
public class InAppPurchaseParameters extends HttpParameters {

    /**
     * inapp id.
     */
    private String inAppIdx;

    /**
     * order id.
     */
    private String orderId;

    /**
     * product id.
     */
    private String productId;

    /**
     * package name.
     */
    private String packageName;

    /**
     * purchase token.
     */
    private String purchaseToken;

    /**
     * 생성자.
     *
     * @param inAppId       inapp id
     * @param orderId       orderId
     * @param productId     productId
     * @param packageName   packageName
     * @param purchaseToken purchaseToken
     */
    public InAppPurchaseParameters(String inAppId, String orderId, String productId, String packageName, String purchaseToken) {
        super();
        // The field is inAppIdx, but its query key is plog_inapp_idx, the same key
        // InAppStateParameters and ReceiptParameters use.
        this.inAppIdx = inAppId;
        this.orderId = orderId;
        this.productId = productId;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Every field is always sent, unencoded and in this fixed order, after a leading "&":
     * "&plog_inapp_idx=..&orderId=..&packageName=..&productId=..&purchaseToken=..". A null field
     * is written as "null".
     */
    @Override
    public String toParameterString() {
        StringBuffer stringBuffer = new StringBuffer();

        // inapp id.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("plog_inapp_idx");
        stringBuffer.append(EQUALS);
        stringBuffer.append(this.inAppIdx);

        // order id.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("orderId");
        stringBuffer.append(EQUALS);
        stringBuffer.append(this.orderId);

        // package name.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("packageName");
        stringBuffer.append(EQUALS);
        stringBuffer.append(this.packageName);

        // product id.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("productId");
        stringBuffer.append(EQUALS);
        stringBuffer.append(this.productId);

        // purchase token.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("purchaseToken");
        stringBuffer.append(EQUALS);
        stringBuffer.append(this.purchaseToken);

        return stringBuffer.toString();
    }

}
