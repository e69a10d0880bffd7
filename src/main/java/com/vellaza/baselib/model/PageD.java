/*
 * Gson maps the JSON into three nested levels: PageD holds Page, and Page holds Data plus the
 * interlinks. Reading a title therefore chains getPage().getData().getTitle().getText(), and any
 * link in that chain may be null. Title and description arrive wrapped in TextValue objects, while
 * the cover photo, link title and link URL are plain strings.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vellaza.baselib.model.interlink_model.Interlink;

import java.util.List;

/**
 * A page of the detail template: title, text, cover photo, a link, attachments and interlinks.
 */
public class PageD {

    @Expose
    @SerializedName("page")
    private Page page;

    public Page getPage() {
        return page;
    }

    /**
     * The page object: its content under data and its interlinks as a separate list beside it.
     */
    public static class Page {

        @Expose
        @SerializedName("data")
        private Data data;
        @Expose
        @SerializedName("interlinks")
        private List<Interlink> interlinkList;

        public Data getData() {
            return data;
        }

        public List<Interlink> getInterlinkList() {
            return interlinkList;
        }
    }

    /**
     * The displayed content. Title and description are objects carrying a text field, not bare
     * strings.
     */
    public static class Data {

        @Expose
        @SerializedName("title")
        private TextValue title;
        @Expose
        @SerializedName("description")
        private TextValue description;
        @Expose
        @SerializedName("cover_photo")
        private String coverPhoto;
        @Expose
        @SerializedName("url_title")
        private String urlTitle;
        @Expose
        @SerializedName("url")
        private String url;
        /**
         * The same DocumentList model that describes uploaded files, so each attachment carries a
         * URL, a file name, a size and a MIME type.
         */
        @Expose
        @SerializedName("document_list")
        private List<DocumentList> documentList;

        public TextValue getTitle() {
            return title;
        }

        public TextValue getDescription() {
            return description;
        }

        public String getCoverPhoto() {
            return coverPhoto;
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
    }
}
