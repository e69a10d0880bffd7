/*
 * Holds one linked item as Gson reads it. The host and the data list together decide what a tap
 * opens, and the name, host and web URL can still be overwritten after parsing.
 */
package com.vellaza.baselib.model.interlink_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One linked item: the host names the screen it opens ("web_link", "page_l", "render_form", ...)
 * and data carries that screen's extras.
 */
public class Item {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("host")
    private String host;

    @Expose
    @SerializedName("folder_name")
    private String folderName;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("web_url")
    private String webUrl;

    /**
     * This flag is a primitive and stays false when the key is missing. Its getter is named
     * isLive.
     */
    @Expose
    @SerializedName("is_live")
    private boolean isLive;

    /**
     * Each entry is one key and value pair, and its type field says how the value should be passed
     * on.
     */
    @Expose
    @SerializedName("data")
    private List<ListItem> data;

    public String getName() {
        return name;
    }

    /**
     * Only name, host and webUrl have setters; every other field keeps the value Gson parsed.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public boolean isLive() {
        return isLive;
    }

    public List<ListItem> getData() {
        return data;
    }
}
