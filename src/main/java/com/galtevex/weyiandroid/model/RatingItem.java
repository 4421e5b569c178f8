/*
 * Holds one rating question: its id, its title, its current integer rating and the label strings
 * that RatingAdapter and RatingViewHolder choose from by rating. Only the rating can change after
 * construction.
 */
package com.galtevex.weyiandroid.model;

public class RatingItem {
    private int questionId;
    private String title;
    private int rating;
    private String[] labels;

    public RatingItem(int questionId, String t, int r, String[] l) {
        this.questionId = questionId;
        title = t;
        rating = r;
        labels = l;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getTitle() {
        return title;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int r) {
        rating = r;
    }

    public String[] getLabels() {
        return labels;
    }

}
