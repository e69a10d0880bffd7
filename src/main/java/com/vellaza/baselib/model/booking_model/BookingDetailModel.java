/*
 * Gson-mapped detail for a single booking. It binds the booking with its comments, facility,
 * service provider, grouped task submissions and interlinks, plus three display label strings.
 * Callers read the parsed object through its getters, and Gson populates it through the
 * no-argument constructor.
 */
package com.vellaza.baselib.model.booking_model;

import com.vellaza.baselib.model.Comments;
import com.vellaza.baselib.model.TaskPrapatra;
import com.vellaza.baselib.model.interlink_model.Interlink;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class BookingDetailModel {
    @Expose
    @SerializedName("booking")
    private Booking booking;

    /**
     * Null when the response has no "comments" key. An empty JSON array gives an empty list
     * instead.
     */
    @Expose
    @SerializedName("comments")
    private List<Comments> comments = null;

    @Expose
    @SerializedName("facility")
    private Facility facility;

    @Expose
    @SerializedName("service_provider")
    private ServiceProvider serviceProvider;

    /**
     * Bound from a JSON object whose property names become the map keys, each mapping to an array
     * of submissions. For example, {"a":[...],"b":[]} yields two entries, one with an empty list.
     * The map is null when the key is absent.
     */
    @Expose
    @SerializedName("submissions")
    private Map<String, List<TaskPrapatra>> submissionListMap;

    @Expose
    @SerializedName("interlinks")
    private List<Interlink> interlinks;

    @Expose
    @SerializedName("facility_label")
    private String facilityLabel;

    /**
     * The key must match the payload spelling exactly. Renaming the Java field does not affect
     * binding, but editing the key string stops the value from being read.
     */
    @Expose
    @SerializedName("service_provider_lable")
    private String serviceProviderLabel;

    @Expose
    @SerializedName("seats_label")
    private String seatsLabel;

    /**
     * Gson calls this constructor and then assigns every field reflectively.
     */
    public BookingDetailModel() {
    }

    /**
     * The last three parameters are consecutive Strings, so swapping the facility, service
     * provider and seats labels compiles without error. Keep the order documented in the
     * signature.
     */
    public BookingDetailModel(Booking booking, List<Comments> comments, Facility facility, ServiceProvider serviceProvider, Map<String, List<TaskPrapatra>> submissionListMap, List<Interlink> interlinks, String facilityLabel, String serviceProviderLabel, String seatsLabel) {
        this.booking = booking;
        this.comments = comments;
        this.facility = facility;
        this.serviceProvider = serviceProvider;
        this.submissionListMap = submissionListMap;
        this.interlinks = interlinks;
        this.facilityLabel = facilityLabel;
        this.serviceProviderLabel = serviceProviderLabel;
        this.seatsLabel = seatsLabel;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public List<Comments> getComments() {
        return comments;
    }

    public void setComments(List<Comments> comments) {
        this.comments = comments;
    }

    public Facility getFacility() {
        return facility;
    }

    public void setFacility(Facility facility) {
        this.facility = facility;
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public Map<String, List<TaskPrapatra>> getSubmissionListMap() {
        return submissionListMap;
    }

    public void setSubmissionListMap(Map<String, List<TaskPrapatra>> submissionListMap) {
        this.submissionListMap = submissionListMap;
    }

    public List<Interlink> getInterlinks() {
        return interlinks;
    }

    public void setInterlinks(List<Interlink> interlinks) {
        this.interlinks = interlinks;
    }

    public String getFacilityLabel() {
        return facilityLabel;
    }

    /**
     * No setter exists, so this label can come only from parsing or from the constructor.
     */
    public String getServiceProviderLabel() {
        return serviceProviderLabel;
    }

    public String getSeatsLabel() {
        return seatsLabel;
    }

    public void setSeatsLabel(String seatsLabel) {
        this.seatsLabel = seatsLabel;
    }
}
