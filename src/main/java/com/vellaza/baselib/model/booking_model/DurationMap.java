/*
 * Carries one duration and its price, filled by Gson from JSON and passed between Android
 * components as a Parcelable. A Parcel has no field names, so the Parcel constructor and
 * writeToParcel must read and write id, duration and price in exactly the same order.
 */
package com.vellaza.baselib.model.booking_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One bookable duration of a facility (in seconds) with its price. Not final: Java callers hand
 * a List<? extends DurationMap> to Kotlin adapters.
 */
public class DurationMap implements Parcelable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("duration")
    private Integer duration;

    @Expose
    @SerializedName("price")
    private Integer price;

    public DurationMap(String id, Integer duration, Integer price) {
        this.id = id;
        this.duration = duration;
        this.price = price;
    }

    /**
     * readValue is used for the Integer fields so that a null written by writeValue comes back as
     * null instead of failing on unboxing.
     */
    protected DurationMap(Parcel in) {
        id = in.readString();
        duration = (Integer) in.readValue(Integer.class.getClassLoader());
        price = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor. The boxed fields go through writeValue
        // so that their nulls survive the trip.
        dest.writeString(id);
        dest.writeValue(duration);
        dest.writeValue(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances, and Facility passes it to
     * createTypedArrayList to rebuild its duration list.
     */
    public static final Creator<DurationMap> CREATOR = new Creator<DurationMap>() {
        @Override
        public DurationMap createFromParcel(Parcel in) {
            return new DurationMap(in);
        }

        @Override
        public DurationMap[] newArray(int size) {
            return new DurationMap[size];
        }
    };
}
