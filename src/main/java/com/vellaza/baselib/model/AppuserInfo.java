/*
 * The user's profile in two forms: Gson fills the fields from JSON keys, and the Parcelable
 * methods copy it between screens. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order: two strings, five booleans as single bytes, then the two lists.
 * Setters exist only for the mobile number and name; the rest is read-only once parsed.
 */
package com.vellaza.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The app user's profile as the backend sends it; travels between onboarding pages in a Parcel.
 */
public class AppuserInfo implements Parcelable {

    @Expose
    @SerializedName("mobile_number")
    private String mobileNumber;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("is_owner")
    private boolean isOwner;
    @Expose
    @SerializedName("is_first_time")
    private boolean isFirstTime;
    @Expose
    @SerializedName("is_name_editable")
    private boolean isNameEditable;
    @Expose
    @SerializedName("is_name_mandatory")
    private boolean isNameMandatory;
    @Expose
    @SerializedName("is_private")
    private boolean isPrivate;
    /**
     * Created empty so the Parcel constructor has a list to read into.
     */
    @Expose
    @SerializedName("custom_fields")
    private List<Object> customFields = new ArrayList<>();
    @Expose
    @SerializedName("preferences")
    private List<Object> preferences = new ArrayList<>();

    public AppuserInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding a field means adding it at the same
     * place in both.
     */
    protected AppuserInfo(Parcel in) {
        mobileNumber = in.readString();
        name = in.readString();
        // Any nonzero byte is true; writeToParcel writes 1 or 0.
        isOwner = in.readByte() != 0;
        isFirstTime = in.readByte() != 0;
        isNameEditable = in.readByte() != 0;
        isNameMandatory = in.readByte() != 0;
        isPrivate = in.readByte() != 0;
        // readList adds the elements to the existing list, using this class's loader to rebuild
        // them.
        in.readList(customFields, getClass().getClassLoader());
        in.readList(preferences, getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mobileNumber);
        parcel.writeString(name);
        parcel.writeByte((byte) (isOwner ? 1 : 0));
        parcel.writeByte((byte) (isFirstTime ? 1 : 0));
        parcel.writeByte((byte) (isNameEditable ? 1 : 0));
        parcel.writeByte((byte) (isNameMandatory ? 1 : 0));
        parcel.writeByte((byte) (isPrivate ? 1 : 0));
        // writeList can only write element types that Parcel knows; any other type throws at write
        // time.
        parcel.writeList(customFields);
        parcel.writeList(preferences);
    }

    @Override
    public int describeContents() {
        // No file descriptors inside, so no flags.
        return 0;
    }

    public static final Creator<AppuserInfo> CREATOR = new Creator<AppuserInfo>() {
        @Override
        public AppuserInfo createFromParcel(Parcel in) {
            return new AppuserInfo(in);
        }

        @Override
        public AppuserInfo[] newArray(int size) {
            return new AppuserInfo[size];
        }
    };

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIs_owner() {
        return isOwner;
    }

    public boolean is_first_time() {
        return isFirstTime;
    }

    public boolean getIs_name_editable() {
        return isNameEditable;
    }

    public boolean getIs_name_mandatory() {
        return isNameMandatory;
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public List<Object> getCustomFields() {
        return customFields;
    }

    public List<Object> getPreferences() {
        return preferences;
    }
}
