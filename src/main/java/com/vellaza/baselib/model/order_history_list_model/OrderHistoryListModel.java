package com.vellaza.baselib.model.order_history_list_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a payment link's orders (getPaymentLinkOrderHistory); an empty page ends the list.
 */
public class OrderHistoryListModel {

    @Expose
    @SerializedName("orders")
    private List<Order> orders;

    /**
     * Null when the key is absent, which differs from the empty page that ends the list.
     */
    public List<Order> getOrders() {
        return orders;
    }
}
