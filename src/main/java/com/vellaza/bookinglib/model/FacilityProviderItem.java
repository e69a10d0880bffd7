package com.vellaza.bookinglib.model;

import com.vellaza.baselib.model.booking_model.FacilityProviderModel;

/**
 * Holds one facility provider together with the HTTP status of the answer that brought it.
 */
public final class FacilityProviderItem {
    private final FacilityProviderModel provider;
    private final int responseCode;

    public FacilityProviderItem(FacilityProviderModel provider, int responseCode) {
        this.provider = provider;
        this.responseCode = responseCode;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final FacilityProviderModel getProvider() {
        return provider;
    }
}
