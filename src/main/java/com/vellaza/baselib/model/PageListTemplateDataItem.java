/*
 * Gson fills every field that the JSON supplies, whatever the row type is. The type string is
 * returned as it came, and nothing here checks it or clears the fields that do not apply. There
 * are no setters.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One row of a list-template page: a phone number (type "phone") or an entry with a description,
 * a cover photo and documents.
 */
public class PageListTemplateDataItem {

    /**
     * The raw type string. It is not compared against anything in this class, so readers must
     * branch on it themselves.
     */
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("title")
    private TextValue title;
    /**
     * Filled only when the JSON row carries a phone_number key; otherwise it is null.
     */
    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;
    @Expose
    @SerializedName("description")
    private TextValue description;
    @Expose
    @SerializedName("cover_photo")
    private String coverPhoto;
    @Expose
    @SerializedName("document_list")
    private List<DocumentList> documentList;

    public String getType() {
        return type;
    }

    public TextValue getTitle() {
        return title;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public TextValue getDescription() {
        return description;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public List<DocumentList> getDocument_list() {
        return documentList;
    }
}
