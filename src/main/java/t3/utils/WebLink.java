package t3.utils;

/**
 * Web pages the program links to.
 */
public enum WebLink {
    BUY("https://vendor.example/shop/"),
    SPECIAL_LICENSE_STORE("https://vendor.example/shop/special/"),
    RENEW_TOP_EDITION("https://vendor.example/shop/renew/enterprise/"),
    RENEW_UPPER_EDITION("https://vendor.example/shop/renew/pro/"),
    RENEW_MID_EDITION("https://vendor.example/shop/renew/core/"),
    RENEW("https://vendor.example/shop/renew/"),
    MONGODB_ATLAS("https://www.mongodb.com/cloud/atlas");

    private final String url;

    WebLink(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String toAnchor(String text) {
        return "<a href=\"" + url + "\">" + text + "</a>";
    }
}
