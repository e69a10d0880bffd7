/*
 * Holds one availability answer: the facility, its free slots, its providers and each provider's
 * own slots, plus labels and interlinks. It is filled by Gson and then passed on whole through a
 * Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order. The
 * map is written as a count followed by key and list pairs, and the interlinks are written as a
 * JSON string.
 */
package com.vellaza.baselib.model.booking_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaza.baselib.model.interlink_model.Interlink;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The free slots and providers of one facility for a date, seat count and duration, as the picker
 * shows them and hands them on to the summary.
 */
public class FacilityProviderModel implements Parcelable {

    @Expose
    @SerializedName("success")
    private Boolean success;

    @Expose
    @SerializedName("facility_label")
    private String facilityLabel;

    @Expose
    @SerializedName("service_provider_lable")
    private String providerLabel;

    @Expose
    @SerializedName("slots")
    private List<Slot> slots = new ArrayList<>();

    @Expose
    @SerializedName("service_providers")
    private List<ServiceProvider> serviceProviders = new ArrayList<>();

    /** Each provider's free slots, keyed by the provider id as a string. */
    @Expose
    @SerializedName("service_provider_slots")
    private HashMap<String, List<ServiceProviderSlot>> serviceProviderSlots = new HashMap<>();

    @Expose
    @SerializedName("facility")
    private Facility facility;

    @Expose
    @SerializedName("interlinks")
    private List<Interlink> interlinks;

    /**
     * Reads the fields in the same order writeToParcel writes them, and delegates each list
     * element to the matching CREATOR.
     */
    protected FacilityProviderModel(Parcel in) {
        success = (Boolean) in.readValue(Boolean.class.getClassLoader());
        facilityLabel = in.readString();
        providerLabel = in.readString();
        slots = in.createTypedArrayList(Slot.CREATOR);
        serviceProviders = in.createTypedArrayList(ServiceProvider.CREATOR);
        // The map is rebuilt entry by entry. Because the writer sends a count of 0 for a null map,
        // the reader always ends up with a map, which is empty in that case.
        serviceProviderSlots = new HashMap<>();
        // This count is the number of key and list pairs that follow; each pair is a provider id
        // string followed by a typed list.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            serviceProviderSlots.put(in.readString(), in.createTypedArrayList(ServiceProviderSlot.CREATOR));
        }
        // readParcelable needs a class loader that can load Facility, because writeParcelable
        // stores the class name alongside the data.
        facility = in.readParcelable(Facility.class.getClassLoader());
        // The interlink models are plain Gson models, so they travel as their JSON.
        interlinks = new Gson().fromJson(in.readString(), new TypeToken<List<Interlink>>() {
        }.getType());
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getFacilityLabel() {
        return facilityLabel;
    }

    public String getProviderLabel() {
        return providerLabel;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public List<ServiceProvider> getServiceProviders() {
        return serviceProviders;
    }

    public HashMap<String, List<ServiceProviderSlot>> getServiceProviderSlots() {
        return serviceProviderSlots;
    }

    public Facility getFacility() {
        return facility;
    }

    public List<Interlink> getInterlinks() {
        return interlinks;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(success);
        dest.writeString(facilityLabel);
        dest.writeString(providerLabel);
        dest.writeTypedList(slots);
        dest.writeTypedList(serviceProviders);
        // The count is written first so the reader knows how many pairs to consume. A null map
        // counts as 0 and writes no pairs.
        dest.writeInt(serviceProviderSlots == null ? 0 : serviceProviderSlots.size());
        if (serviceProviderSlots != null) {
            // HashMap iteration order is not fixed, but the reader puts each pair back under its
            // own key, so the order does not matter.
            for (String providerId : serviceProviderSlots.keySet()) {
                dest.writeString(providerId);
                dest.writeTypedList(serviceProviderSlots.get(providerId));
            }
        }
        // Facility is written with its class name, and the flags are passed on to it.
        dest.writeParcelable(facility, flags);
        // A null interlinks list becomes the JSON text null, and Gson reads that text back as
        // null, so null survives the trip.
        dest.writeString(new Gson().toJson(interlinks));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FacilityProviderModel> CREATOR = new Creator<FacilityProviderModel>() {
        @Override
        public FacilityProviderModel createFromParcel(Parcel in) {
            return new FacilityProviderModel(in);
        }

        @Override
        public FacilityProviderModel[] newArray(int size) {
            return new FacilityProviderModel[size];
        }
    };
}
