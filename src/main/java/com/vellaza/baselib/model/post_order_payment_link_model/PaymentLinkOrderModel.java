package com.vellaza.baselib.model.post_order_payment_link_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of createPaymentLinkOrder: the kind of order, "payment" or "request" (the summary screen's
 * REQUEST_TYPE_STRING).
 */
public class PaymentLinkOrderModel {

    @Expose
    @SerializedName("order_type")
    private String orderType;

    public PaymentLinkOrderModel(String orderType) {
        this.orderType = orderType;
    }
}
