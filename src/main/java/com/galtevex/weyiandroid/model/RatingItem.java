package com.galtevex.weyiandroid.model;

/**
 * One rated row. Labels are indexed by rating minus one, clamped to 0..4, so the array needs five
 * entries.
 */
public class RatingItem {
    private int position;
    private String title;
    private int rating;
    private String[] labels;

    public RatingItem(int p, String t, int r, String[] l) {
        position = p;
        title = t;
        rating = r;
        labels = l;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getRating() {
        return rating;
    }

    /**
     * Only the rating can change after construction.
     */
    public void setRating(int r) {
        rating = r;
    }

    public String[] getLabels() {
        return labels;
    }

}
