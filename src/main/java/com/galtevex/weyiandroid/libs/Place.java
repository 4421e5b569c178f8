package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An interpreter offered for a request: id is the request provider id, thumbnail the profile
 * picture, rating the performance rating, serviceLanguage the service language, supportsVideo video support.
 * Replaces the inherited items and extras with empty collections, so a new Place starts with no
 * null lists. The media lists are raw ArrayLists.
 */
public class Place extends TextModel{
    public String serviceLanguage;
    public String displayName;
    /** Language name to proficiency. */
    public HashMap<String, TextProficiency> languages = new HashMap<>();
    /** Interpreter type and price per minute, shown by the select-interpreter list. */
    public String type;
    public double rate;
    public double rating;
    public double latitude;
    public boolean supportsVideo = false;
    public ArrayList photoList, videoList, audioList, textList;

    public Place(){
        super();
        this.items = new ArrayList<>();
        this.extras = new HashMap<>();
        photoList = new ArrayList<>();
        videoList = new ArrayList<>();
        audioList = new ArrayList<>();
        textList = new ArrayList<>();
    }

    /**
     * Only rating has a setter; latitude is assigned directly.
     */
    public void setRating(double rating) {
        this.rating = rating;
    }
}
