/*
 * Builds the contact query string from a phone number, a device id and an email, passing each
 * value through the shared encode helper.
 */
package app.net.params;

public class ContactParameters extends HttpParameters {

    private String phoneNo;
    private String deviceId;
    private String email;

    public ContactParameters(String deviceId, String phoneNo, String email) {

        this.deviceId = deviceId;
        this.phoneNo = phoneNo;
        this.email = email;

    }

    /**
     * phoneNo, deviceId and email are always sent, encoded and in this order:
     * "&phoneNo=..&deviceId=..&email=..".
     */
    @Override
    public String toParameterString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("phoneNo");
        stringBuffer.append(EQUALS);
        // String.valueOf turns a null field into the text "null" before encoding, so a missing
        // email is sent as "&email=null" and encode never receives null.
        stringBuffer.append(encode(String.valueOf(this.phoneNo)));

        stringBuffer.append(AMPERSAND);
        stringBuffer.append("deviceId");
        stringBuffer.append(EQUALS);
        stringBuffer.append(encode(String.valueOf(this.deviceId)));

        stringBuffer.append(AMPERSAND);
        stringBuffer.append("email");
        stringBuffer.append(EQUALS);
        stringBuffer.append(encode(String.valueOf(this.email)));

        return stringBuffer.toString();
    }
}
