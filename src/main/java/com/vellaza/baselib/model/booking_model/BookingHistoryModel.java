package com.vellaza.baselib.model.booking_model;

import com.vellaza.baselib.model.Pagination;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's bookings of one kind (active or past).
 */
public class BookingHistoryModel {

    /**
     * Null, not an empty list, when the response has no "bookings" key.
     */
    @Expose
    @SerializedName("bookings")
    private List<Booking> bookings;

    @Expose
    @SerializedName("pagination")
    private Pagination pagination;

    public List<Booking> getBookings() {
        return bookings;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
