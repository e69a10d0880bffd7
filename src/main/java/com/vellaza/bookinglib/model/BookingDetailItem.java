package com.vellaza.bookinglib.model;

import com.vellaza.baselib.model.booking_model.BookingDetailModel;

/**
 * Holds one booking detail together with the list position it belongs to.
 */
public final class BookingDetailItem {
    private final BookingDetailModel bookingDetail;
    private final int position;

    public BookingDetailItem(BookingDetailModel bookingDetail, int position) {
        this.bookingDetail = bookingDetail;
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }

    public final BookingDetailModel getBookingDetail() {
        return bookingDetail;
    }
}
