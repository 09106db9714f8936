/*
 * Builds the push registration query string. The api key, package name, uid, gcm id and version
 * are always sent, and the login id is sent only when it has text. The constructor just stores the
 * six values, and no value is URL-encoded.
 */
package app.net.params;

import android.text.TextUtils;

public class PushParameters extends HttpParameters {

    /**
     * apikey.
     */
    private String apiKey;

    /**
     * packageName.
     */
    private String packageName;

    /**
     * uid.
     */
    private String uid;

    /**
     * gcmId.
     */
    private String gcmId;

    /**
     * version.
     */
    private String version;

    /**
     * loginId.
     */
    private String loginId;

    /**
     * 생성자.
     *
     * @param apiKey      apikey
     * @param packageName package name
     * @param uid         uid
     * @param gcmId       gcmId
     * @param version     version
     * @param loginId     loginId
     */
    public PushParameters(String apiKey, String packageName, String uid, String gcmId, String version, String loginId) {
        super();
        this.apiKey = apiKey;
        this.packageName = packageName;
        this.uid = uid;
        this.gcmId = gcmId;
        this.version = version;
        this.loginId = loginId;
    }

    @Override
    public String toParameterString() {
        StringBuffer stringBuffer = new StringBuffer();

        // apikey.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("apikey");
        stringBuffer.append(EQUALS);
        // A null field is appended as the text "null", not skipped; only loginId has an emptiness
        // check.
        stringBuffer.append(this.apiKey);

        // package name.
        stringBuffer.append(AMPERSAND);
        // The wire keys differ from the field names: packageName is sent as "pkgname" and version
        // as "ver".
        stringBuffer.append("pkgname");
        stringBuffer.append(EQUALS);
        stringBuffer.append(this.packageName);

        // uid.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("uid");
        stringBuffer.append(EQUALS);
        stringBuffer.append(this.uid);

        // gcm id.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("gcmid");
        stringBuffer.append(EQUALS);
        stringBuffer.append(this.gcmId);

        // version.
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("ver");
        stringBuffer.append(EQUALS);
        stringBuffer.append(this.version);

        // TextUtils.isEmpty is true for both null and "", so in either case the loginid pair is
        // left out entirely.
        if (!TextUtils.isEmpty(this.loginId)) {
            // loginId.
            stringBuffer.append(AMPERSAND);
            stringBuffer.append("loginid");
            stringBuffer.append(EQUALS);
            stringBuffer.append(this.loginId);
        }

        // The result always starts with "&", for example "&apikey=k&pkgname=p&uid=u&gcmid=g&ver=1"
        // when loginId is empty.
        return stringBuffer.toString();
    }
}
