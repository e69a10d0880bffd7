package com.vellaza.baselib.model.post_order_payment_link_model;

/**
 * Gson model; its members come with the screens that send it.
 */
public class PaymentLinkOrderModel {
}
