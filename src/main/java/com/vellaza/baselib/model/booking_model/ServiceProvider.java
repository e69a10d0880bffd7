/*
 * Describes one service provider as Gson parses it, and passes it between components as a
 * Parcelable. Its Parcel constructor and writeToParcel handle id, name, description, photo URL,
 * mobile number and email in one shared order.
 */
package com.vellaza.baselib.model.booking_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A person or resource that serves bookings of a facility.
 */
public class ServiceProvider implements Parcelable {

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
    @SerializedName("photo_url")
    private String photoUrl;

    @Expose
    @SerializedName("mobile_number")
    private String mobileNumber;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * The Parcel constructor is the only constructor declared. Code elsewhere rebuilds instances
     * through CREATOR or gets them from Gson rather than constructing them directly.
     */
    protected ServiceProvider(Parcel in) {
        // readValue lets a null id written by writeValue come back as null.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        description = in.readString();
        photoUrl = in.readString();
        mobileNumber = in.readString();
        email = in.readString();
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor; changing one side alone would misread
        // every later field.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(photoUrl);
        dest.writeString(mobileNumber);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * FacilityProviderModel passes this CREATOR to createTypedArrayList to rebuild its list of
     * providers.
     */
    public static final Creator<ServiceProvider> CREATOR = new Creator<ServiceProvider>() {
        @Override
        public ServiceProvider createFromParcel(Parcel in) {
            return new ServiceProvider(in);
        }

        @Override
        public ServiceProvider[] newArray(int size) {
            return new ServiceProvider[size];
        }
    };
}
