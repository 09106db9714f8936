package app.net.params;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.util.Logger;

/**
 * http 요청 parameter 클래스.
 *
 */
public abstract class HttpParameters {

    /** log tag */
    final protected static String TAG = "HttpParameterObject";
    /** charset */
    final protected static String CHARSET = "UTF-8";

    /**
     * & sign.
     */
    final protected static String AMPERSAND = "&";
    /**
     * = sign.
     */
    final protected static String EQUALS = "=";

    /**
     * parameter 문자열 생성 메소드.
     *
     * @return parameter 문자열
     */
    abstract public String toParameterString();

    /**
     * value encoder.
     *
     * @param value value
     * @return encoding 된 문자열
     */
    protected String encode(Object value) {
        // value must be non-null, because value.toString() throws a NullPointerException that is
        // not caught here. UTF-8 form encoding turns "a b&c" into "a+b%26c".
        String str = "";

        try {
            str = URLEncoder.encode(value.toString(), CHARSET);
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "encode err.", e);
        }

        return str;
    }
}
