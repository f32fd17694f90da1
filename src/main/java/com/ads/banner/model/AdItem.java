package com.ads.banner.model;

/**
 * One house ad: its image (saved under myImage/), the app it promotes or the URL it opens.
 */
public class AdItem {
    private final String imageName;
    private final String packageName;
    private final String url;
    private final int type;

    /**
     * The fields are final and set only here, so an item never changes after the loader creates
     * it.
     */
    public AdItem(String imageName, String packageName, String url, int type) {
        this.imageName = imageName;
        this.packageName = packageName;
        this.url = url;
        this.type = type;
    }

    public String getImageName() {
        return imageName;
    }

    /** "" for a URL ad. */
    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    /** 0 opens the app's store page, 1 the URL. */
    public int getType() {
        return type;
    }
}
