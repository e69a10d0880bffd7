package com.vellaza.bookinglib.model;

import com.vellaza.baselib.model.booking_model.Facility;

import java.util.List;

/**
 * One page of facilities with its page number, overall total and an expanded flag.
 */
public final class FacilityListItem {
    private final List<Facility> facilities;
    private final int page;
    private final int total;
    private final boolean expanded;

    public FacilityListItem(List<? extends Facility> facilities, int page, int total, boolean expanded) {
        // The caller's list is kept, not copied.
        this.facilities = (List<Facility>) facilities;
        this.page = page;
        this.total = total;
        this.expanded = expanded;
    }

    public final List<Facility> getFacilities() {
        return this.facilities;
    }

    public final int getPage() {
        return this.page;
    }

    public final int getTotal() {
        return this.total;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }
}
