package com.vellaza.bookinglib.model;

import com.vellaza.baselib.model.booking_model.FacilityProviderModel;

/**
 * Holds one facility provider together with the list position it belongs to.
 */
public final class FacilityProviderItem {
    private final FacilityProviderModel provider;
    private final int position;

    public FacilityProviderItem(FacilityProviderModel provider, int position) {
        this.provider = provider;
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }

    public final FacilityProviderModel getProvider() {
        return provider;
    }
}
