// Stand-in for the closed tz "coral" app-download ad SDK (com.tz.sdk): one app-download ad.
package com.tz.sdk.coral.ad;

public class CoralAD {

    private final String title;
    private final String icon;
    private final String description;
    private final String packageName;

    public CoralAD(String title, String icon, String description, String packageName) {
        this.title = title;
        this.icon = icon;
        this.description = description;
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }
}
