package com.vellaza.bookinglib.model;

import com.vellaza.baselib.model.booking_model.BookingDetailModel;

/**
 * Holds one booking detail together with the HTTP status of the answer that brought it.
 */
public final class BookingDetailItem {
    private final BookingDetailModel bookingDetail;
    private final int responseCode;

    public BookingDetailItem(BookingDetailModel bookingDetail, int responseCode) {
        this.bookingDetail = bookingDetail;
        this.responseCode = responseCode;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final BookingDetailModel getBookingDetail() {
        return bookingDetail;
    }
}
