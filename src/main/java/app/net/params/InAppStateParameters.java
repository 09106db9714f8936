package app.net.params;

import android.text.TextUtils;

/**
 * inapp state 로그 전송시 사용되는 request parameter 모델 클래스.
 *
 */
public class InAppStateParameters extends HttpParameters {

    /**
     * inapp idx.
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
     * inapp state.
     */
    private String inAppState;

    /**
     * inapp type.
     */
    private String inAppType;

    /**
     * subscription date.
     */
    private long subDate;

    /**
     * 생성자.
     *
     * @param inAppState    inapp state
     * @param inAppType     inapp type
     * @param inAppIdx      inapp idx
     * @param orderId       order id
     * @param productId     product id
     * @param packageName   package name
     * @param purchaseToken purchase token
     * @param subDate       subscription date
     */
    public InAppStateParameters(String inAppState, String inAppType, String inAppIdx, String orderId,
                                String productId, String packageName, String purchaseToken, long subDate) {
        super();
        this.inAppIdx = inAppIdx;
        this.orderId = orderId;
        this.productId = productId;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.inAppState = inAppState;
        this.inAppType = inAppType;
        this.subDate = subDate;
    }

    /**
     * inappState and inappType are always sent. The purchase fields are sent only when inAppIdx is
     * non-empty, so with inAppIdx "" the result is just "&inappState=<state>&inappType=<type>".
     */
    @Override
    public String toParameterString() {
        StringBuffer stringBuffer = new StringBuffer();

        // inapp state.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("inappState");
        stringBuffer.append(EQUALS);
        stringBuffer.append(this.inAppState);

        // inapp type.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("inappType");
        stringBuffer.append(EQUALS);
        stringBuffer.append(this.inAppType);

        // A null or empty inAppIdx drops all six following keys, orderId and subDate included,
        // even when those fields hold values.
        if (!TextUtils.isEmpty(this.inAppIdx)) {
            // inapp idx.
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

            // subscription date.
            stringBuffer.append(AMPERSAND);
            stringBuffer.append("subDate");
            stringBuffer.append(EQUALS);
            // subDate is written as a plain decimal, so 1500 becomes "1500". Zero is sent as "0"
            // and is never omitted.
            stringBuffer.append(Long.toString(this.subDate));
        }

        return stringBuffer.toString();
    }
}
