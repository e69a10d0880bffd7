/*
 * Gson fills the three string fields, and the setters let code build a photo by hand. The
 * Parcelable members write text, url and thumbnailUrl in that order and read them back in the same
 * order. Every field is a String, so writeString and readString carry nulls through unchanged.
 */
package com.vellaza.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One photo of a gallery: its image, its thumbnail and its caption. Parcelable because the
 * slideshow receives the gallery in its arguments.
 */
public class GalleryPhotos implements Parcelable {

    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    public GalleryPhotos() {
    }

    protected GalleryPhotos(Parcel in) {
        // The read order must match writeToParcel exactly, since a Parcel holds no field names. If
        // two reads were swapped, the url and the caption would trade places.
        text = in.readString();
        url = in.readString();
        thumbnailUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(text);
        parcel.writeString(url);
        parcel.writeString(thumbnailUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryPhotos> CREATOR = new Creator<GalleryPhotos>() {
        @Override
        public GalleryPhotos createFromParcel(Parcel in) {
            return new GalleryPhotos(in);
        }

        @Override
        public GalleryPhotos[] newArray(int size) {
            return new GalleryPhotos[size];
        }
    };

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gson reads the field, not the getter, so the underscore in the accessor name has no effect
     * on the JSON key.
     */
    public String getThumbnail_url() {
        return thumbnailUrl;
    }

    public void setThumbnail_url(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
