/*
 * Turns a market referrer and a package name into "&market_referrer=..&package_name=..". The
 * constructor stores both values, and they are appended without URL encoding.
 */
package app.net.params;

/**
 * market referrer 매개변수 생성 클래스.
 *
 */
public class MarketReferrerParameters extends HttpParameters {

    /**
     * referrer.
     */
    private String marketReferrer;

    /**
     * package name.
     */
    private String packageName;

    /**
     * 생성자.
     *
     * @param referrer    referrer
     * @param packageName package name
     */
    public MarketReferrerParameters(String referrer, String packageName) {
        super();
        this.marketReferrer = referrer;
        this.packageName = packageName;
    }

    @Override
    public String toParameterString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(AMPERSAND);
        stringBuffer.append("market_referrer");
        stringBuffer.append(EQUALS);
        // The referrer is copied as it is, so any "&" or "=" inside it ends up in the query
        // unchanged, and a null referrer is written as "null".
        stringBuffer.append(this.marketReferrer);

        stringBuffer.append(AMPERSAND);
        stringBuffer.append("package_name");
        stringBuffer.append(EQUALS);
        stringBuffer.append(this.packageName);

        return stringBuffer.toString();
    }

}
