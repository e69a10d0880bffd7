/*
 * Gson-mapped page of facilities, with pagination data, a flag for whether any facility exists,
 * and the same three display labels that the booking detail carries. Gson creates it with the
 * no-argument constructor and fills every field from the matching snake_case key.
 */
package com.vellaza.baselib.model.booking_model;

import com.vellaza.baselib.model.Pagination;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FacilitiesListModel {

    /**
     * Stays null when the "facilities" key is missing. An empty JSON array gives an empty list.
     */
    @Expose
    @SerializedName("facilities")
    private List<Facility> facilities = null;
    /**
     * Holds the paging state that goes with this page of facilities.
     */
    @Expose
    @SerializedName("pagination")
    private Pagination pagination;

    @Expose
    @SerializedName("facility_label")
    private String facilityLabel;

    /**
     * Uses the same key spelling as the booking detail model. Both must match the payload for the
     * label to bind.
     */
    @Expose
    @SerializedName("service_provider_lable")
    private String serviceProviderLabel;

    /**
     * Because this is a primitive, a missing "has_facility" key reads as false. A caller cannot
     * tell that case apart from an explicit false.
     */
    @Expose
    @SerializedName("has_facility")
    private boolean hasFacility;

    @Expose
    @SerializedName("seats_label")
    private String seatsLabel;

    public FacilitiesListModel() {
    }

    /**
     * Parameter order matters, since facilityLabel, serviceProviderLabel and seatsLabel are all
     * Strings and a mix-up would not be caught at compile time.
     */
    public FacilitiesListModel(List<Facility> facilities, Pagination pagination, String facilityLabel, String serviceProviderLabel, boolean hasFacility, String seatsLabel) {
        this.facilities = facilities;
        this.pagination = pagination;
        this.facilityLabel = facilityLabel;
        this.serviceProviderLabel = serviceProviderLabel;
        this.hasFacility = hasFacility;
        this.seatsLabel = seatsLabel;
    }

    public List<Facility> getFacilities() {
        return facilities;
    }

    public void setFacilities(List<Facility> facilities) {
        this.facilities = facilities;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public String getFacilityLabel() {
        return facilityLabel;
    }

    /**
     * Has no matching setter, so the value comes only from parsing or the constructor.
     */
    public String getServiceProviderLabel() {
        return serviceProviderLabel;
    }

    public boolean getHasFacility() {
        return hasFacility;
    }

    public void setHasFacility(boolean hasFacility) {
        this.hasFacility = hasFacility;
    }

    public String getSeatsLabel() {
        return seatsLabel;
    }

    public void setSeatsLabel(String seatsLabel) {
        this.seatsLabel = seatsLabel;
    }

}
