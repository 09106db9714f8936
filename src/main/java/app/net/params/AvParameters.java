/*
 * Builds the single "av" request parameter from a request type, device id, phone number, referrer,
 * app and user agents, an optional join id and a package name. The constructor only stores the
 * values, and toParameterString reads them on every call to form an "&key=value" chain. It logs
 * that plain chain, passes the whole chain through StringCodec.encode, and returns "av=" followed
 * by the result. If anything throws while the chain is built or encoded, the error is logged and
 * the empty string is returned instead.
 */
package app.net.params;

import android.text.TextUtils;

import app.util.Logger;
import app.logic.ReferrerLogic;
import app.logic.StringCodec;

/**
 * av 매개변수 생성 클래스.
 *
 */
public class AvParameters extends HttpParameters {

    /* 요청 타입 */
    private ReferrerLogic.ReferrerAction requestType;

    /* 디바이스 아이디 */
    private String deviceId;
    /* 전화번호 */
    private String phone;
    /* 리퍼러 */
    private String ref;
    /* 앱 에이전트 */
    private String appAgent;
    /* 유저 에이전트 */
    private String userAgent;
    /* join 아이디 */
    private String joinId;
    /* 패키지명 */
    private String packageName;

    /**
     * 생성자.
     *
     * @param requestType 요청타입
     * @param deviceId 디바이스 아이디
     * @param phone 전화번호
     * @param ref 리퍼러
     * @param appAgent 앱 에이전트
     * @param userAgent 유저 에이전트
     * @param joinId join 아이디
     * @param packageName 패키지명
     */
    public AvParameters(ReferrerLogic.ReferrerAction requestType, String deviceId, String phone, String ref,
                        String appAgent, String userAgent, String joinId, String packageName) {
        super();

        // init param.
        this.requestType = requestType;
        this.deviceId = deviceId;
        this.phone = phone;
        this.ref = ref;
        this.appAgent = appAgent;
        this.userAgent = userAgent;
        this.joinId = joinId;
        this.packageName = packageName;

    }

    @Override
    public String toParameterString() {

        // REQUEST ENCRYPTION.
        String returnString = "";
        try {
            StringBuffer stringBuffer = new StringBuffer();

            // type.
            stringBuffer.append(AMPERSAND);
            stringBuffer.append("type");
            stringBuffer.append(EQUALS);
            // A null requestType makes getCode throw a NullPointerException here, which the catch
            // below turns into an empty result.
            stringBuffer.append(this.requestType.getCode());

            // deviceId.
            stringBuffer.append(AMPERSAND);
            stringBuffer.append("deviceid");
            stringBuffer.append(EQUALS);
            // Values are appended without URL encoding, and StringBuffer writes a null field as
            // the text "null".
            stringBuffer.append(this.deviceId);

            // phone.
            stringBuffer.append(AMPERSAND);
            stringBuffer.append("phone");
            stringBuffer.append(EQUALS);
            stringBuffer.append(this.phone);

            // ref.
            stringBuffer.append(AMPERSAND);
            stringBuffer.append("ref");
            stringBuffer.append(EQUALS);
            stringBuffer.append(this.ref);

            // appAgent.
            stringBuffer.append(AMPERSAND);
            stringBuffer.append("appagent");
            stringBuffer.append(EQUALS);
            stringBuffer.append(this.appAgent);

            // userAgent.
            stringBuffer.append(AMPERSAND);
            stringBuffer.append("useragent");
            stringBuffer.append(EQUALS);
            stringBuffer.append(this.userAgent);

            // joinId.
            if (!TextUtils.isEmpty(this.joinId)) {
                // joinid is added only when joinId is neither null nor empty; otherwise the whole
                // pair is left out, so "&package_name=" follows the user agent directly.
                stringBuffer.append(AMPERSAND);
                stringBuffer.append("joinid");
                stringBuffer.append(EQUALS);
                stringBuffer.append(this.joinId);
            }

            // packageName.
            stringBuffer.append(AMPERSAND);
            stringBuffer.append("package_name");
            stringBuffer.append(EQUALS);
            stringBuffer.append(this.packageName);

            // This logs the chain before encoding, so the readable values appear only in this
            // debug line.
            Logger.debug(TAG, "param : av=" + stringBuffer.toString());
            // The whole chain, including its leading "&", is encoded as one value, and only the
            // "av=" prefix stays readable.
            returnString = "av=" + StringCodec.encode(stringBuffer.toString());

        } catch (Exception e) {
            Logger.error("CpiParameters", "toHttpParameterString err.", e);
        }

        // On failure this logs an empty string, because returnString is still "".
        Logger.info(TAG, "encrypt param : " + returnString);
        return returnString;
    }
}
