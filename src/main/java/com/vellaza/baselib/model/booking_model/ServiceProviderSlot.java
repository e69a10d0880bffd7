/*
 * Holds the start time, end time and booking end date of one provider slot, kept as the strings
 * Gson reads. It travels through a Parcel as three strings in a fixed order.
 */
package com.vellaza.baselib.model.booking_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A free time slot of one provider. Final, so Kotlin signatures taking lists of it keep plain
 * generic types for the Java callers.
 */
public final class ServiceProviderSlot implements Parcelable {

    @Expose
    @SerializedName("start_time")
    private String start_time;

    @Expose
    @SerializedName("end_time")
    private String end_time;

    @Expose
    @SerializedName("booking_end_date")
    private String bookingEndDate;

    /**
     * The constructor is private, so instances come only from CREATOR or from Gson.
     */
    private ServiceProviderSlot(Parcel in) {
        start_time = in.readString();
        end_time = in.readString();
        bookingEndDate = in.readString();
    }

    /**
     * The getter names carry the underscores of the field names, and callers use exactly these
     * names.
     */
    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getBookingEndDate() {
        return bookingEndDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: start, then end, then booking end
        // date.
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(bookingEndDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * FacilityProviderModel passes this CREATOR to createTypedArrayList when it rebuilds each
     * provider's slot list from a Parcel.
     */
    public static final Creator<ServiceProviderSlot> CREATOR = new Creator<ServiceProviderSlot>() {
        @Override
        public ServiceProviderSlot createFromParcel(Parcel in) {
            return new ServiceProviderSlot(in);
        }

        @Override
        public ServiceProviderSlot[] newArray(int size) {
            return new ServiceProviderSlot[size];
        }
    };
}
