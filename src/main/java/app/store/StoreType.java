/*
 * Names the distribution stores, each with a label that toString returns; fromLabel matches
 * against those labels, so "onestore" gives ONESTORE and an unknown label gives null.
 */
package app.store;

/**
 * 배포 스토어 정책에 따른 App 정책 설정
 */
public enum StoreType {
    GOOGLE("ggstore"),
    ONESTORE("onestore"),
    FULL("full"),
    GPAKOREA("gpakorea");

    private String label;

    private StoreType(String label) {
        this.label = label;
    }

    public static StoreType fromLabel(String label) {
        for (StoreType storeType : StoreType.values()) {
            if (storeType.toString().equals(label)) {
                return storeType;
            }
        }
        return null;
    }

    public String toApptypeParam() {
        StoreType module = GOOGLE;
        switch (this) {
            case ONESTORE:
                module = ONESTORE;
                break;
            case FULL:
                module = FULL;
                break;
            case GPAKOREA:
                module = GPAKOREA;
                break;
            default:
                break;
        }
        // The appended value comes from toString, so GPAKOREA yields "apptype=gpakorea"; GOOGLE
        // falls through the switch's default.
        return "apptype=" + module;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
