/*
 * Holds one product as Gson reads it, with read-only getters for each field.
 */
package com.vellaza.baselib.model.category_list_model;

import com.vellaza.baselib.model.DocumentList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A product of a category: its name, images, whether it comes in sizes and colours, and its prices
 * (one entry per size).
 */
public class Product {

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * These primitive flags stay false when the JSON lacks their keys.
     */
    @Expose
    @SerializedName("has_size")
    private boolean hasSize;

    @Expose
    @SerializedName("has_color")
    private boolean hasColor;

    @Expose
    @SerializedName("has_discount")
    private boolean hasDiscount;

    /**
     * This count is a primitive and stays 0 when the key is missing.
     */
    @Expose
    @SerializedName("product_count")
    private int product_count;

    @Expose
    @SerializedName("document_list")
    private List<DocumentList> documentList;

    /**
     * The elements have no typed model, so Gson fills them with its generic maps, lists, strings
     * or Doubles, and readers must cast them.
     */
    @Expose
    @SerializedName("price_map_list")
    private List<Object> priceMapList;

    public String getName() {
        return name;
    }

    public boolean getHasSize() {
        return hasSize;
    }

    public boolean getHasColor() {
        return hasColor;
    }

    public boolean getHasDiscount() {
        return hasDiscount;
    }

    public int getProduct_count() {
        return product_count;
    }

    public List<DocumentList> getDocumentList() {
        return documentList;
    }

    public List<Object> getPriceMapList() {
        return priceMapList;
    }
}
