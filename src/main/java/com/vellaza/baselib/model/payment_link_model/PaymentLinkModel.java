package com.vellaza.baselib.model.payment_link_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of getPaymentLink (one link, with its documents and interlinks) and of getPaymentLinks
 * (the list).
 */
public class PaymentLinkModel {

    /**
     * Each field is null when its key is absent, so read the one that matches the call made.
     */
    @Expose
    @SerializedName("payment_link")
    private PaymentLink paymentLink;

    @Expose
    @SerializedName("payment_links")
    private List<PaymentLink> paymentLinks;

    public PaymentLink getPaymentLink() {
        return paymentLink;
    }

    public List<PaymentLink> getPaymentLinks() {
        return paymentLinks;
    }
}
