/*
 * Gson fills the persisted fields from a report's JSON. The transient joB_ID is left out in both
 * directions, so Gson never reads or sends it. The Parcelable members copy every field except
 * comments, in one fixed order, and equals and hashCode look only at id. No field carries @Expose,
 * so a Gson built with excludeFieldsWithoutExposeAnnotation would skip all of them.
 */
package com.vellaza.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * A report as the list, the detail and createReport know it; a report saved on the device and
 * not yet sent is one too (joB_ID: its work request id, image: its local file), and is parcelled
 * to its detail screen. Equal by id.
 */
public class MyReportItem implements Parcelable {

    /**
     * A primitive int, so a report without an id key gets 0. It is the only value that equals and
     * hashCode consult.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("reference_number")
    private String referenceNumber;

    @SerializedName("address")
    private String address;

    @SerializedName("category")
    private Category category;

    @SerializedName("category_id")
    private int categoryId;

    @SerializedName("status")
    private String status;

    @SerializedName("image")
    private String image;

    /**
     * Boxed, so a missing count stays null. The parcel uses writeValue and readValue for it so
     * that the null survives.
     */
    @SerializedName("comment_count")
    private Integer comment_count;

    /**
     * Comments are not parcelled, so after a round trip through a Parcel this list is always null.
     */
    @SerializedName("comments")
    private List<Comments> comments;

    @SerializedName("description")
    private String description;

    @SerializedName("location")
    private String location;

    @SerializedName("document_id")
    private Integer documentId;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    /**
     * Marked transient, so Gson skips it by default and Java serialization skips it too. It is set
     * only through setJoB_ID and kept across screens by the parcel.
     */
    private transient String joB_ID;

    public MyReportItem() {
    }

    public int getId() {
        return id;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getComment_count() {
        return comment_count;
    }

    public void setComment_count(Integer comment_count) {
        this.comment_count = comment_count;
    }

    public List<Comments> getComments() {
        return comments;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Integer documentId) {
        this.documentId = documentId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getJoB_ID() {
        return joB_ID;
    }

    public void setJoB_ID(String joB_ID) {
        this.joB_ID = joB_ID;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false. Two items with id 12 are
        // equal even if their status or text differs.
        return other instanceof MyReportItem && ((MyReportItem) other).id == id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals: equal ids give equal hashes.
        return id;
    }

    // Comments stay out of the parcel: only reports saved on the device, which have none, are parcelled.
    protected MyReportItem(Parcel in) {
        // Each read mirrors the write at the same position in writeToParcel. A field added to one
        // method but not the other shifts every later value.
        id = in.readInt();
        referenceNumber = in.readString();
        address = in.readString();
        // Category is rebuilt through its own Parcelable CREATOR, found via its class loader.
        category = in.readParcelable(Category.class.getClassLoader());
        categoryId = in.readInt();
        status = in.readString();
        image = in.readString();
        // readValue returns an Object tagged with its type, so the cast gives back either the
        // Integer or null.
        comment_count = (Integer) in.readValue(Integer.class.getClassLoader());
        description = in.readString();
        location = in.readString();
        documentId = (Integer) in.readValue(Integer.class.getClassLoader());
        long created = in.readLong();
        // -1 marks a missing date, so a Date one millisecond before the epoch would read back as
        // null.
        createdAt = created == -1 ? null : new Date(created);
        long updated = in.readLong();
        updatedAt = updated == -1 ? null : new Date(updated);
        joB_ID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(referenceNumber);
        dest.writeString(address);
        dest.writeParcelable(category, flags);
        dest.writeInt(categoryId);
        dest.writeString(status);
        dest.writeString(image);
        // writeValue writes a type tag before the value, so a null count is written as null rather
        // than failing to unbox.
        dest.writeValue(comment_count);
        dest.writeString(description);
        dest.writeString(location);
        dest.writeValue(documentId);
        // A null date becomes -1 here, and the constructor turns -1 back into null.
        dest.writeLong(createdAt == null ? -1 : createdAt.getTime());
        dest.writeLong(updatedAt == null ? -1 : updatedAt.getTime());
        dest.writeString(joB_ID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyReportItem> CREATOR = new Creator<MyReportItem>() {
        @Override
        public MyReportItem createFromParcel(Parcel in) {
            return new MyReportItem(in);
        }

        @Override
        public MyReportItem[] newArray(int size) {
            return new MyReportItem[size];
        }
    };
}
