/*
 * Record of one media entry set once in the constructor. Only the URL is exposed; the other fields
 * are stored without getters.
 */
package com.galtevex.weyiandroid.model;

public class MediaInfo {

    private int index;
    private String label;
    private String url;
    private String thumbPath;
    private int duration;
    private boolean visible;

    public MediaInfo (int i, String l, String u, String s, int d, boolean v) {
        index = i;
        label = l;
        url = u;
        thumbPath = s;
        duration = d;
        visible = v;
    }

    public String getUrl() {
        return url;
    }

}
