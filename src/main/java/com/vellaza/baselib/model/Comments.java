/*
 * Gson fills the author, date and text fields from the JSON keys of the same names. The Parcelable
 * members copy the three values to and from a Parcel in one fixed order, so an instance can travel
 * in a Bundle. writeToParcel and the Parcel constructor must always read and write the same fields
 * in the same order.
 */
package com.vellaza.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One comment on a booking or a report: who wrote it, when, and its text. Parcelable because
 * reports travel between screens with their comments.
 */
public class Comments implements Parcelable {

    @Expose
    @SerializedName("author")
    private Author author;
    @Expose
    @SerializedName("date")
    private Date date;
    @Expose
    @SerializedName("text")
    private String text;

    public Comments() {
    }

    protected Comments(Parcel in) {
        // Author is read first because writeToParcel writes it first, and its own class loader
        // lets the Parcel rebuild the nested object.
        author = in.readParcelable(Author.class.getClassLoader());
        long time = in.readLong();
        // Long.MIN_VALUE marks a null date on the way in and out, so a Date set at exactly that
        // instant would come back as null.
        date = time == Long.MIN_VALUE ? null : new Date(time);
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(author, flags);
        parcel.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
        parcel.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by its name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    public static final Creator<Comments> CREATOR = new Creator<Comments>() {
        @Override
        public Comments createFromParcel(Parcel in) {
            return new Comments(in);
        }

        @Override
        public Comments[] newArray(int size) {
            return new Comments[size];
        }
    };

    public Author getAuthor() {
        return author;
    }

    public Date getDate() {
        return date;
    }

    public String getText() {
        return text;
    }
}
