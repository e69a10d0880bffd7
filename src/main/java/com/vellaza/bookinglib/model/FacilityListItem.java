package com.vellaza.bookinglib.model;

import com.vellaza.baselib.model.booking_model.Facility;

import java.util.List;

/**
 * One page of facilities with the HTTP status, its page number and whether the user has any
 * facility at all.
 */
public final class FacilityListItem {
    private final List<Facility> facilities;
    private final int responseCode;
    private final int page;
    private final boolean hasFacility;

    public FacilityListItem(List<? extends Facility> facilities, int responseCode, int page, boolean hasFacility) {
        // The caller's list is kept, not copied.
        this.facilities = (List<Facility>) facilities;
        this.responseCode = responseCode;
        this.page = page;
        this.hasFacility = hasFacility;
    }

    public final List<Facility> getFacilities() {
        return this.facilities;
    }

    public final int getResponseCode() {
        return this.responseCode;
    }

    public final int getPage() {
        return this.page;
    }

    public final boolean getHasFacility() {
        return this.hasFacility;
    }
}
