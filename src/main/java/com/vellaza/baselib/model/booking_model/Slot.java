/*
 * Holds one facility slot as Gson reads it: start and end times, the booking end date, and a list
 * of provider ids. It travels through a Parcel with the three strings first and the id list last,
 * read back in the same order.
 */
package com.vellaza.baselib.model.booking_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A free time slot of a facility on one date, with the ids of the providers free in it.
 */
public class Slot implements Parcelable {

    @Expose
    @SerializedName("start_time")
    private String startTime;

    @Expose
    @SerializedName("end_time")
    private String endTime;

    @Expose
    @SerializedName("booking_end_date")
    private String bookingEndDate;

    /**
     * Starts empty when the JSON lacks the key. These ids are Integers, while
     * FacilityProviderModel keys its slot map by strings, so an id must be converted to a string
     * before that lookup.
     */
    @Expose
    @SerializedName("service_providers")
    private List<Integer> serviceProviders = new ArrayList<>();

    protected Slot(Parcel in) {
        startTime = in.readString();
        endTime = in.readString();
        bookingEndDate = in.readString();
        // readList appends to an existing list, so a fresh one is created first.
        serviceProviders = new ArrayList<>();
        in.readList(serviceProviders, Integer.class.getClassLoader());
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getBookingEndDate() {
        return bookingEndDate;
    }

    public List<Integer> getServiceProviders() {
        return serviceProviders;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(bookingEndDate);
        // writeList tags each Integer with its type, and readList uses that tag to restore it,
        // together with the Integer class loader.
        dest.writeList(serviceProviders);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * FacilityProviderModel passes this CREATOR to createTypedArrayList to rebuild its slot list.
     */
    public static final Creator<Slot> CREATOR = new Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel in) {
            return new Slot(in);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };
}
