package com.vellaza.baselib.model.booking_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a create-booking call: the new booking's id and reference, and the payment id the
 * payment service takes.
 */
public class BookingResponse {

    /**
     * A primitive, so a response without "success" reads as false rather than null.
     */
    @Expose
    @SerializedName("success")
    private boolean success;

    /**
     * id, displayId and paymentId stay null when their keys are missing.
     */
    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("display_id")
    private String displayId;

    @Expose
    @SerializedName("payment_id")
    private String paymentId;

    public boolean isSuccess() {
        return success;
    }

    public Integer getId() {
        return id;
    }

    public String getDisplayId() {
        return displayId;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
