/*
 * Wraps one BookingRequest so that Gson nests its fields under the single booking key, and does
 * nothing else.
 */
package com.vellaza.baselib.model.booking_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of both create-booking calls: {"booking": {...}}.
 */
public class BookingRequestModel {

    @Expose
    @SerializedName("booking")
    private BookingRequest booking;

    public BookingRequestModel(BookingRequest booking) {
        this.booking = booking;
    }
}
