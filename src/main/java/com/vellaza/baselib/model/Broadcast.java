/*
 * Gson model of one broadcast's detail. The subject, description and sender come as Sender objects
 * rather than strings, and the link, documents and interlinks are optional parts that a screen
 * shows only when present.
 */
package com.vellaza.baselib.model;

import com.vellaza.baselib.model.interlink_model.Interlink;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * One broadcast (GET broadcasts/{id}.json): its texts, link, documents and interlinks.
 */
public class Broadcast {

    /**
     * A Sender, like the description and sender; a screen takes the text from it.
     */
    @Expose
    @SerializedName("subject")
    private Sender subject;

    @Expose
    @SerializedName("description")
    private Sender description;

    @Expose
    @SerializedName("sender")
    private Sender sender;

    @Expose
    @SerializedName("updated_at")
    private Date updatedAt;

    @Expose
    @SerializedName("url_title")
    private String urlTitle;

    /**
     * Comes with urlTitle as the caption of the link.
     */
    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("document_list")
    private List<DocumentList> documentList;

    /**
     * Gson leaves this null when the key is absent, so callers check for null as well as for
     * empty.
     */
    @Expose
    @SerializedName("interlinks")
    private List<Interlink> interlinks;

    public Sender getSubject() {
        return subject;
    }

    public Sender getDescription() {
        return description;
    }

    public Sender getSender() {
        return sender;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public String getUrl() {
        return url;
    }

    public List<DocumentList> getDocumentList() {
        return documentList;
    }

    public List<Interlink> getInterlinks() {
        return interlinks;
    }
}
