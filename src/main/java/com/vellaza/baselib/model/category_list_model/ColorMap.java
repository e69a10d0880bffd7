package com.vellaza.baselib.model.category_list_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One colour a product comes in; the hex value is one Color.parseColor takes ("#RRGGBB").
 */
public class ColorMap {

    @Expose
    @SerializedName("hex_color")
    private String hexColor;

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed value.
     */
    public String getHexColor() {
        return hexColor;
    }
}
