/*
 * Plain record of an element's scale, texts, priority, date and category, kept in public mutable
 * fields that the constructors fill.
 */
package com.galtevex.weyiandroid.model2;

import java.util.Calendar;

public class ElementRecord {
    public float scaleX;
    public float scaleY;

    public String title;
    public String subtitle;
    public String description;

    public int priority;
    public Calendar date;
    public String category;

    public ElementRecord(float x, float y, String theTitle, String theSubtitle, String theDescription,
                         int thePriority, Calendar theDate,
                         String theCategory) {
        this.scaleX = x;
        this.scaleY = y;
        this.title = theTitle;
        this.subtitle = theSubtitle;
        this.description = theDescription;
        this.priority = thePriority;
        this.date = theDate;
        this.category = theCategory;
    }


    /**
     * Java field defaults leave priority at 0 and date and category null, alongside the zero and
     * null values set here.
     */
    public ElementRecord() {
        this.scaleX = 0.0f;
        this.scaleY = 0.0f;
        this.title = null;
        this.subtitle = null;
        this.description = null;
    }
}
