package com.vellaza.baselib.model;

import com.google.gson.annotations.SerializedName;

/**
 * createDocument: records an uploaded file; the answer carries its id.
 */
public class Document {

    /**
     * Filled from the answer's "document" object. Gson leaves it null when the answer has no such
     * key.
     */
    @SerializedName("document")
    private DocumentList document;

    public DocumentList getDocument() {
        return document;
    }

    public void setDocument(DocumentList document) {
        this.document = document;
    }
}
