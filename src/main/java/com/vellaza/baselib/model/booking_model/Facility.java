/*
 * Describes one facility as Gson parses it and as it is passed between Android components inside a
 * Parcel. The Parcel constructor and writeToParcel walk the fields in one fixed order, delegating
 * the duration list to DurationMap's own parceling. Equality and hashing use only the id, so lists
 * and sets treat two copies of one facility as the same entry.
 */
package com.vellaza.baselib.model.booking_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A bookable facility with its durations, capacity, booking window and payment settings. Two
 * facilities are equal when their ids are.
 */
public class Facility implements Parcelable {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("cover_url")
    private String coverUrl;

    /**
     * Starts as an empty list, which stays in place when the JSON has no duration_map key, because
     * Gson builds the object through the no-arg constructor.
     */
    @Expose
    @SerializedName("duration_map")
    private List<DurationMap> durationMapList = new ArrayList<>();

    @Expose
    @SerializedName("has_price")
    private Boolean hasPrice;

    @Expose
    @SerializedName("is_price_per_person")
    private Boolean isPricePerPerson;

    @Expose
    @SerializedName("allow_increased_capacity")
    private Boolean allowIncreasedCapacity;

    @Expose
    @SerializedName("capacity_min")
    private Integer capacityMin;

    @Expose
    @SerializedName("capacity_max")
    private Integer capacityMax;

    @Expose
    @SerializedName("advance_booking_days")
    private Integer advanceBookingDays;

    @Expose
    @SerializedName("service_provider_allocation_option")
    private String serviceProviderAllocationOption;

    @Expose
    @SerializedName("service_provider_visibility_option")
    private String serviceProviderVisibilityOption;

    /**
     * Starts empty for the same reason as durationMapList, and is also rebuilt empty before
     * readList fills it.
     */
    @Expose
    @SerializedName("mandatory_prapatra")
    private List<Integer> mandatoryPrapatra = new ArrayList<>();

    @Expose
    @SerializedName("payment_option")
    private String paymentOption;

    @Expose
    @SerializedName("label_with_payment")
    private String labelWithPayment;

    @Expose
    @SerializedName("label_without_payment")
    private String labelWithoutPayment;

    /**
     * Gson uses this no-arg constructor, so the field initializers run and both lists start empty
     * instead of null.
     */
    public Facility() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only would shift every later read.
     */
    protected Facility(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        description = in.readString();
        coverUrl = in.readString();
        // createTypedArrayList rebuilds each element through DurationMap.CREATOR. A null list
        // written by writeTypedList comes back as null, not empty.
        durationMapList = in.createTypedArrayList(DurationMap.CREATOR);
        hasPrice = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isPricePerPerson = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allowIncreasedCapacity = (Boolean) in.readValue(Boolean.class.getClassLoader());
        capacityMin = (Integer) in.readValue(Integer.class.getClassLoader());
        capacityMax = (Integer) in.readValue(Integer.class.getClassLoader());
        advanceBookingDays = (Integer) in.readValue(Integer.class.getClassLoader());
        serviceProviderAllocationOption = in.readString();
        serviceProviderVisibilityOption = in.readString();
        // readList appends to an existing list, so a fresh list must be in place before the call.
        mandatoryPrapatra = new ArrayList<>();
        in.readList(mandatoryPrapatra, Integer.class.getClassLoader());
        paymentOption = in.readString();
        labelWithPayment = in.readString();
        labelWithoutPayment = in.readString();
    }

    public Integer getId() {
        return id;
    }

    /**
     * Changing the id also changes equals and hashCode. A Facility that is already stored in a
     * hash-based set or map must not get a new id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public List<DurationMap> getDurationMapList() {
        return durationMapList;
    }

    public Boolean getHasPrice() {
        return hasPrice;
    }

    public Boolean getIsPricePerPerson() {
        return isPricePerPerson;
    }

    public Boolean getAllowIncreasedCapacity() {
        return allowIncreasedCapacity;
    }

    public Integer getCapacityMin() {
        return capacityMin;
    }

    public Integer getCapacityMax() {
        return capacityMax;
    }

    public Integer getAdvanceBookingDays() {
        return advanceBookingDays;
    }

    public String getServiceProviderAllocationOption() {
        return serviceProviderAllocationOption;
    }

    public String getServiceProviderVisibilityOption() {
        return serviceProviderVisibilityOption;
    }

    public List<Integer> getMandatoryPrapatra() {
        return mandatoryPrapatra;
    }

    public String getPaymentOption() {
        return paymentOption;
    }

    public String getLabelWithPayment() {
        return labelWithPayment;
    }

    public String getLabelWithoutPayment() {
        return labelWithoutPayment;
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so two facilities with different names but id 5 are equal, and
        // two facilities whose ids are both null are also equal.
        return o instanceof Facility && Objects.equals(id, ((Facility) o).id);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals by hashing the same id. A null id hashes to 0.
        return Objects.hashCode(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor. Boxed Integer and Boolean fields use
        // writeValue so that their nulls survive.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(coverUrl);
        // writeTypedList writes each DurationMap through its own writeToParcel without a class
        // name, which is why the reader must pass DurationMap.CREATOR.
        dest.writeTypedList(durationMapList);
        dest.writeValue(hasPrice);
        dest.writeValue(isPricePerPerson);
        dest.writeValue(allowIncreasedCapacity);
        dest.writeValue(capacityMin);
        dest.writeValue(capacityMax);
        dest.writeValue(advanceBookingDays);
        dest.writeString(serviceProviderAllocationOption);
        dest.writeString(serviceProviderVisibilityOption);
        // writeList tags each Integer with its type, and the reader's readList relies on that tag
        // to restore it.
        dest.writeList(mandatoryPrapatra);
        dest.writeString(paymentOption);
        dest.writeString(labelWithPayment);
        dest.writeString(labelWithoutPayment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this CREATOR by name, including when FacilityProviderModel reads its facility
     * with readParcelable.
     */
    public static final Creator<Facility> CREATOR = new Creator<Facility>() {
        @Override
        public Facility createFromParcel(Parcel in) {
            return new Facility(in);
        }

        @Override
        public Facility[] newArray(int size) {
            return new Facility[size];
        }
    };
}
