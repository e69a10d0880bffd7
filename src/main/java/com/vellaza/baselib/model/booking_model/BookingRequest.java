/*
 * Holds one booking choice as the inner object of a create-booking body. It has no setters, so
 * every value is fixed by the constructor, and Gson reads the fields directly to write them under
 * their annotated keys.
 */
package com.vellaza.baselib.model.booking_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What the user picked: facility, date ("yyyy-M-d"), slot times, seats, duration, provider (null
 * when the facility assigns none) and the ids of the forms submitted for it.
 */
public class BookingRequest {

    @Expose
    @SerializedName("facility_id")
    private Integer facilityId;

    @Expose
    @SerializedName("booking_date")
    private String bookingDate;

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
    @SerializedName("duration")
    private Integer duration;

    @Expose
    @SerializedName("service_provider_id")
    private Integer serviceProviderId;

    /**
     * The JSON key differs from the field name, so renaming the field leaves the wire format
     * unchanged, while editing the annotation changes what is sent.
     */
    @Expose
    @SerializedName("prapatra_data_ids")
    private List<Integer> formSubmissionIds;

    /**
     * Each argument is stored as given, including the list reference, so changes the caller makes
     * to that list before serialization show up in the body.
     */
    public BookingRequest(Integer facilityId, String bookingDate, String startTime, String endTime, Integer numberOfSeats, Integer duration, Integer serviceProviderId, List<Integer> formSubmissionIds) {
        this.facilityId = facilityId;
        this.bookingDate = bookingDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.numberOfSeats = numberOfSeats;
        this.duration = duration;
        this.serviceProviderId = serviceProviderId;
        this.formSubmissionIds = formSubmissionIds;
    }
}
