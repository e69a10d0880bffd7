package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A text value sent as {"text": ...}, such as a category's name.
 */
public class Sender {

    /**
     * Sent as {"text": ...}, the shape TextValue reads. Unlike TextValue, Sender has a setter for
     * building requests.
     */
    @Expose
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
