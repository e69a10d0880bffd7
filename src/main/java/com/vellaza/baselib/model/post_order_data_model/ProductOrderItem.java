package com.vellaza.baselib.model.post_order_data_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of a product order: the chosen size and colour (ids and labels), the quantity and the
 * unit prices; key tells the lines of one order apart.
 */
public class ProductOrderItem {

    @Expose
    @SerializedName("key")
    private String key;

    /**
     * Primitive: a missing quantity reads as 0.
     */
    @Expose
    @SerializedName("quantity")
    private int quantity;

    /**
     * Boxed, so a product without sizes or colours can leave the size and colour ids null.
     */
    @Expose
    @SerializedName("size_id")
    private Integer sizeId;

    @Expose
    @SerializedName("size")
    private String size;

    @Expose
    @SerializedName("color_id")
    private Integer colorId;

    @Expose
    @SerializedName("color")
    private String color;

    /**
     * Unit prices, so a line costs sellingPrice × quantity; for example, 2 × 150.0 is 300.0.
     */
    @Expose
    @SerializedName("selling_price")
    private Float sellingPrice;

    @Expose
    @SerializedName("cost_price")
    private Float costPrice;

    public String getKey() {
        return key;
    }

    public int getQuantity() {
        return quantity;
    }

    public Integer getSizeId() {
        return sizeId;
    }

    public String getSize() {
        return size;
    }

    public Integer getColorId() {
        return colorId;
    }

    public String getColor() {
        return color;
    }

    public Float getSellingPrice() {
        return sellingPrice;
    }

    public Float getCostPrice() {
        return costPrice;
    }
}
