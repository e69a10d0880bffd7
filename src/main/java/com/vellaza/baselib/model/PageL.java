/*
 * Gson fills three nested levels: PageL holds Page, and Page holds Data and the interlinks. Data
 * carries the title as a TextValue and the rows as PageListTemplateDataItem objects. There are no
 * setters, and any level may be null when its key is missing.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vellaza.baselib.model.interlink_model.Interlink;

import java.util.List;

/**
 * A page of the list template: its title, its rows and its interlinks.
 */
public class PageL {

    @Expose
    @SerializedName("page")
    private Page page;

    public Page getPage() {
        return page;
    }

    /**
     * The page object: the content under data, with the interlinks alongside it.
     */
    public static class Page {

        @Expose
        @SerializedName("data")
        private Data data;
        @Expose
        @SerializedName("interlinks")
        private List<Interlink> interlinks;

        public Data getData() {
            return data;
        }

        public List<Interlink> getInterlinks() {
            return interlinks;
        }
    }

    /**
     * The page title is wrapped in a TextValue, and the rows arrive as a list under page_data.
     */
    public static class Data {

        @Expose
        @SerializedName("page_title")
        private TextValue pageTitle;
        @Expose
        @SerializedName("page_data")
        private List<PageListTemplateDataItem> pageData;

        public TextValue getPageTitle() {
            return pageTitle;
        }

        public List<PageListTemplateDataItem> getPageData() {
            return pageData;
        }
    }
}
