/*
 * Holds the answer to an order creation, where Gson reads the stored order under the order key.
 */
package com.vellaza.baselib.model.create_order_model;

import com.vellaza.baselib.model.order_history_list_model.Order;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of createPaymentLinkOrder: the stored order.
 */
public class CreateOrderModel {

    @Expose
    @SerializedName("order")
    private Order order;

    public Order getOrder() {
        return order;
    }
}
