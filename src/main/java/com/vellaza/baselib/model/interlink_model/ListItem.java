package com.vellaza.baselib.model.interlink_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One extra of a linked item; type "integer" means the value is sent as an int.
 */
public class ListItem {

    @Expose
    @SerializedName("key")
    private String key;

    /**
     * Always a string in this model; with type "integer", "12" means the int 12.
     */
    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("type")
    private String type;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
