package com.vellaza.bookinglib.model;

import com.vellaza.baselib.model.booking_model.Booking;

import java.util.List;

/**
 * One page of bookings with its page number and the overall total, used for paging.
 */
public final class BookingListItem {
    private final List<Booking> bookings;
    private final int page;
    private final int total;

    public BookingListItem(List<? extends Booking> bookings, int page, int total) {
        // The unchecked cast keeps the caller's list rather than copying it, so later changes to
        // that list show through here.
        this.bookings = (List<Booking>) bookings;
        this.page = page;
        this.total = total;
    }

    public final List<Booking> getBookings() {
        return this.bookings;
    }

    public final int getPage() {
        return this.page;
    }

    public final int getTotal() {
        return this.total;
    }
}
