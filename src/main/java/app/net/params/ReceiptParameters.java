package app.net.params;

import android.text.TextUtils;

/**
 * receipt 매개변수 데이터 클래스.
 *
 */
public class ReceiptParameters extends HttpParameters {

    /**
     * inapp idx.
     */
    private String inAppIdx;

    /**
     * transaction id.
     */
    private String transactionId;

    /**
     * receipt.
     */
    private String receipt;

    /**
     * package name.
     */
    private String packageName;

    /**
     * phone number.
     */
    private String phoneNumber;

    /**
     * 생성자.
     *
     * @param inAppIdx      inapp idx
     * @param transactionId transaction id
     * @param receipt       receipt
     * @param packageName   package name
     * @param phoneNumber   phone number
     */
    public ReceiptParameters(String inAppIdx, String transactionId, String receipt, String packageName,
                             String phoneNumber) {

        super();
        this.inAppIdx = inAppIdx;
        this.transactionId = transactionId;
        this.receipt = receipt;
        this.packageName = packageName;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Every value here goes through encode(). That means inAppIdx, transactionId, receipt and
     * packageName must be non-null, since encode() throws on null.
     */
    @Override
    public String toParameterString() {
        StringBuffer stringBuffer = new StringBuffer();

        // inapp idx.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("plog_inapp_idx");
        stringBuffer.append(EQUALS);
        stringBuffer.append(encode(this.inAppIdx));

        // transaction id.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("txid");
        stringBuffer.append(EQUALS);
        stringBuffer.append(encode(this.transactionId));

        // receipt.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("receipt");
        stringBuffer.append(EQUALS);
        stringBuffer.append(encode(this.receipt));

        // package name.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("packageName");
        stringBuffer.append(EQUALS);
        stringBuffer.append(encode(this.packageName));

        // phoneNum is the only optional key. TextUtils.isEmpty also keeps a null phoneNumber away
        // from encode().
        if (!TextUtils.isEmpty(this.phoneNumber)) {

            // phone number.
            stringBuffer.append(AMPERSAND);
            stringBuffer.append("phoneNum");
            stringBuffer.append(EQUALS);
            stringBuffer.append(encode(this.phoneNumber));
        }

        return stringBuffer.toString();
    }
}
