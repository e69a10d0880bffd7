package com.vellaza.baselib.model.booking_model;

/**
 * Gson model; its members come with the screens that read them.
 */
public class BookingHistoryModel {
}
