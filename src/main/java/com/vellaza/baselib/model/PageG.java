/*
 * Wrapper that Gson fills from the page key, holding the whole gallery template.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A page of the gallery template.
 */
public class PageG {

    @Expose
    @SerializedName("page")
    private PageGalleryTemplate page;

    public PageGalleryTemplate getPage() {
        return page;
    }
}
