/*
 * Holds one payment-link order as Gson reads it, with read-only getters.
 */
package com.vellaza.baselib.model.order_history_list_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One order of a payment link, as created by createPaymentLinkOrder and listed by its history.
 */
public class Order {

    @Expose
    @SerializedName("display_id")
    private String displayId;

    /**
     * Boxed, so a missing or null amount stays null rather than 0, and callers must check before
     * unboxing.
     */
    @Expose
    @SerializedName("amount")
    private Float amount;

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * Kept as the raw string from the JSON; no date parsing is done here.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    public String getDisplayId() {
        return displayId;
    }

    public Float getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
