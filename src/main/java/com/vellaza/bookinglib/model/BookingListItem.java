package com.vellaza.bookinglib.model;

import com.vellaza.baselib.model.booking_model.Booking;

import java.util.List;

/**
 * One page of bookings with the HTTP status and its page number, used for paging.
 */
public final class BookingListItem {
    private final List<Booking> bookings;
    private final int responseCode;
    private final int page;

    public BookingListItem(List<? extends Booking> bookings, int responseCode, int page) {
        // The unchecked cast keeps the caller's list rather than copying it, so later changes to
        // that list show through here.
        this.bookings = (List<Booking>) bookings;
        this.responseCode = responseCode;
        this.page = page;
    }

    public final List<Booking> getBookings() {
        return this.bookings;
    }

    public final int getResponseCode() {
        return this.responseCode;
    }

    public final int getPage() {
        return this.page;
    }
}
