package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An upload slot: the file name asked for, and the signed URL and content type the backend gives
 * for sending the file.
 */
public class Fileobject {

    /**
     * The only field filled on the way out. url and contentType come back in the answer.
     */
    @Expose
    @SerializedName("filename")
    private String filename;
    /**
     * Has no setter, so only deserialization fills it.
     */
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("content_type")
    private String contentType;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }
}
