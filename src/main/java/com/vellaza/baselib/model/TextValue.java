package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A text the backend sends as an object of its own ({"text": "..."}): folder names, page titles
 * and descriptions.
 */
public class TextValue implements Serializable {

    /**
     * Serializable, with a single String field, so page data holding it can travel in a Bundle.
     */
    @Expose
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }
}
