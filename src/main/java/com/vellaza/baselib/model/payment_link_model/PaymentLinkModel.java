package com.vellaza.baselib.model.payment_link_model;

/**
 * Gson model; its members come with the screens that read them.
 */
public class PaymentLinkModel {
}
