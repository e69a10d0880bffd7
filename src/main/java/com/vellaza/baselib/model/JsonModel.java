/*
 * Carries a screen description as raw Gson trees: a main layout, its data, further layouts by key,
 * nested style values, metadata and interlink data, plus a profile flag and an API key string.
 * Every accessor passes the stored reference straight through, so trees handed out or set in are
 * shared with the caller, not copied.
 */
package com.vellaza.baselib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class JsonModel {

    private JsonObject layout;

    private JsonObject data;

    /**
     * No serialized-name annotation here, so a reflective Gson read would match the key
     * isProfileComplete; the flag stays false until set.
     */
    private boolean isProfileComplete;

    /**
     * String key to a further layout tree, stored and returned as given, so edits through
     * getLayouts change this model.
     */
    private Map<String, JsonObject> layouts;

    /**
     * Two-level map of string keys to raw JSON elements; the declared HashMap type means setStyles
     * only accepts a HashMap, not any Map.
     */
    private HashMap<String, Map<String, JsonElement>> styles;

    private JsonObject meta_data;

    private JsonObject interlink_data;

    private String youtube_api_key;

    public JsonObject getLayout() {
        return layout;
    }

    public void setLayout(JsonObject layout) {
        this.layout = layout;
    }

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public boolean isProfileComplete() {
        return isProfileComplete;
    }

    public void setProfileComplete(boolean profileComplete) {
        isProfileComplete = profileComplete;
    }

    public Map<String, JsonObject> getLayouts() {
        return layouts;
    }

    public void setLayouts(Map<String, JsonObject> layouts) {
        this.layouts = layouts;
    }

    public HashMap<String, Map<String, JsonElement>> getStyles() {
        return styles;
    }

    public void setStyles(HashMap<String, Map<String, JsonElement>> styles) {
        this.styles = styles;
    }

    public JsonObject getMetaData() {
        return meta_data;
    }

    public void setMetaData(JsonObject metaData) {
        this.meta_data = metaData;
    }

    public JsonObject getInterlink_data() {
        return interlink_data;
    }

    public void setInterlink_data(JsonObject interlink_data) {
        this.interlink_data = interlink_data;
    }

    public String getYoutubeApiKey() {
        return youtube_api_key;
    }

    public void setYoutubeApiKey(String apiKey) {
        this.youtube_api_key = apiKey;
    }
}
