/*
 * Gson builds it from a comment's JSON, and the Parcelable methods copy it between screens. The
 * only constructor reads a Parcel, so outside Gson an Author only exists after it has been
 * parcelled.
 */
package com.vellaza.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The writer of a comment: an app user ("appuser", possibly the signed-in one) or a staff member
 * of the admin side ("cmsuser").
 */
public class Author implements Parcelable {

    @Expose
    @SerializedName("author_type")
    private String authorType;
    @Expose
    @SerializedName("is_me")
    private boolean isMe;
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Reads in the order writeToParcel writes: type, the isMe byte, then name.
     */
    protected Author(Parcel in) {
        authorType = in.readString();
        // writeToParcel writes 1 for true and 0 for false.
        isMe = in.readByte() != 0;
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(authorType);
        parcel.writeByte((byte) (isMe ? 1 : 0));
        parcel.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    public String getAuthor_type() {
        return authorType;
    }

    /**
     * Taken as sent by the backend; nothing here compares it with the session.
     */
    public boolean isMe() {
        return isMe;
    }

    public String getName() {
        return name;
    }
}
