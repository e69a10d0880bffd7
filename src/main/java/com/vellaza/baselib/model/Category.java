/*
 * A report category built by Gson from getCategories or a report. Its label lives inside a Sender;
 * getName and toString read that text. The Parcel form keeps only the id and the label text,
 * enough to bring back a saved report.
 */
package com.vellaza.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A report category: an entry of getCategories and the category of a report. Parcelled with
 * the report (offline reports).
 */
public class Category implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("category_name")
    private Sender categoryName;

    public Category() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Sender getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(Sender categoryName) {
        this.categoryName = categoryName;
    }

    /** The category's label. */
    public String getName() {
        // Null when the category came without a name.
        return categoryName == null ? null : categoryName.getText();
    }

    /** The spinner shows the label. */
    @Override
    public String toString() {
        // The spinner calls this for each entry, so a category with no name gives null here.
        return getName();
    }

    /**
     * Writes the label into a new Sender; a null label leaves categoryName null, as before it was
     * parcelled.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        String name = in.readString();
        if (name != null) {
            categoryName = new Sender();
            categoryName.setText(name);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // Writes the label text, not the whole Sender, so other Sender data is not kept across a
        // Parcel.
        dest.writeString(getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
