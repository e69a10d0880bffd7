/*
 * Plain Gson bean: each field maps to one JSON key, and the getters and setters only read and
 * assign. Nothing is derived or checked. Because the class is Serializable, any field added later
 * must also be a serializable type.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An uploaded file: where it can be downloaded, its name, size (KB) and MIME type. Serializable
 * because file lists travel to the document popup in a Bundle.
 */
public class DocumentList implements Serializable {

    /**
     * A boxed Integer stays null when the JSON has no id key, where an int would silently become
     * 0.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("direct_upload_url")
    private String directUploadUrl;
    @Expose
    @SerializedName("upload_file_name")
    private String uploadFileName;
    /**
     * Size is nullable too. Unboxing a missing size into an int, for example in arithmetic, throws
     * a NullPointerException.
     */
    @Expose
    @SerializedName("upload_file_size")
    private Integer uploadFileSize;
    @Expose
    @SerializedName("upload_content_type")
    private String uploadContentType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDirectUploadUrl() {
        return directUploadUrl;
    }

    public void setDirectUploadUrl(String directUploadUrl) {
        this.directUploadUrl = directUploadUrl;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    public Integer getUploadFileSize() {
        return uploadFileSize;
    }

    public void setUploadFileSize(Integer uploadFileSize) {
        this.uploadFileSize = uploadFileSize;
    }

    public String getUploadContentType() {
        return uploadContentType;
    }

    public void setUploadContentType(String uploadContentType) {
        this.uploadContentType = uploadContentType;
    }
}
