/*
 * Record of one media entry: index, title, thumbnail and full URLs, count, enabled flag and
 * description, all set once in the constructor.
 */
package com.galtevex.weyiandroid.model;

public class MediaDetail {
    private int index;
    private String title;
    private String thumbUrl;
    private String fullUrl;
    private int count;
    /**
     * Boxed, but filled from a primitive constructor argument, so it is never null. Count and
     * enabled have no getter.
     */
    private Boolean enabled;
    private String description;

    public MediaDetail(int i, String t, String thumbUrl, String fullUrl, int count, boolean e, String d) {
        index = i;
        title = t;
        this.thumbUrl = thumbUrl;
        this.fullUrl = fullUrl;
        this.count = count;
        enabled = e;
        description = d;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public String getDescription() {
        return description;
    }
}
