/*
 * Gson fills each field from the booking's JSON. Dates and times stay raw strings and are never
 * parsed here. Boxed fields are null when their key is missing, and primitive booleans are false.
 * Identity rests on id alone, through Objects.equals and Objects.hashCode, so null ids are handled
 * without throwing.
 */
package com.vellaza.baselib.model.booking_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One booking of the signed-in user. Two bookings are equal when their ids are, so a page fetched
 * again adds no rows twice.
 */
public class Booking {

    /**
     * Boxed, so a booking without an id key has null here. Two such bookings compare equal.
     */
    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("display_id")
    private String displayId;

    @Expose
    @SerializedName("facility_name")
    private String facilityName;

    /**
     * Kept as the string the backend sent. Any formatting or comparison is up to the reader.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("booking_date")
    private String bookingDate;

    @Expose
    @SerializedName("booking_end_date")
    private String bookingEndDate;

    @Expose
    @SerializedName("start_time")
    private String startTime;

    @Expose
    @SerializedName("end_time")
    private String endTime;

    @Expose
    @SerializedName("number_of_seats")
    private Integer numberOfSeats;

    @Expose
    @SerializedName("price")
    private Integer price;

    /**
     * May be null. Unboxing it directly, as in if (getHasPrice()), throws a NullPointerException
     * when the key was absent.
     */
    @Expose
    @SerializedName("has_price")
    private Boolean hasPrice;

    /** Null or "false" while unpaid. */
    @Expose
    @SerializedName("payment_status")
    private String paymentStatus;

    @Expose
    @SerializedName("booking_status")
    private String bookingStatus;

    /**
     * Primitive, so a missing key reads as false.
     */
    @Expose
    @SerializedName("is_booking_cancellable")
    private boolean bookingCancellable;

    @Expose
    @SerializedName("is_request_to_cancel")
    private boolean requestToCancel;

    @Expose
    @SerializedName("comment_count")
    private Integer commentCount;

    public Integer getId() {
        return id;
    }

    public String getDisplayId() {
        return displayId;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public String getBookingEndDate() {
        return bookingEndDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Integer getNumberOfSeats() {
        return numberOfSeats;
    }

    public Integer getPrice() {
        return price;
    }

    public Boolean getHasPrice() {
        return hasPrice;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public boolean isBookingCancellable() {
        return bookingCancellable;
    }

    public boolean isRequestToCancel() {
        return requestToCancel;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals treats two null ids as equal and a null against 7 as unequal. Bookings 7
        // and 7 are equal whatever their other fields are.
        return o instanceof Booking && Objects.equals(id, ((Booking) o).id);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id and the value itself for an Integer, which keeps
        // it consistent with equals.
        return Objects.hashCode(id);
    }
}
