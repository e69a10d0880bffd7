package com.vellaza.baselib.model;

import com.google.gson.annotations.SerializedName;

/**
 * createUpload: asked with the file name, answered with the URL to PUT the file to.
 */
public class Upload {

    /**
     * Both directions use the "upload" key: the filename goes out, and url and content type come
     * back.
     */
    @SerializedName("upload")
    private Fileobject upload;

    public Fileobject getUpload() {
        return upload;
    }

    public void setUpload(Fileobject upload) {
        this.upload = upload;
    }
}
