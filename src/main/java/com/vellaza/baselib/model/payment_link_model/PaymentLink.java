/*
 * Holds one payment link mapped from JSON through Gson's @Expose and @SerializedName fields, and
 * carries it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * move the scalar and string fields in one fixed order, and both sides must stay in step. The two
 * lists are not parceled, so a copy rebuilt through CREATOR has an empty document_list and a null
 * interlinks.
 */
package com.vellaza.baselib.model.payment_link_model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaza.baselib.model.DocumentList;
import com.vellaza.baselib.model.interlink_model.Interlink;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PaymentLink implements Parcelable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("currency")
    private String currency;

    /**
     * Boxed, so JSON without a price can leave it null; the parcel copy never holds null, because
     * writeToParcel writes 0 in that case.
     */
    @Expose
    @SerializedName("price")
    private Float price;

    @Expose
    @SerializedName("display_id")
    private String display_id;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("is_live")
    private boolean is_live;

    /**
     * The Parcel constructor runs this initializer but never reads the list, so parcel copies
     * always get an empty list here.
     */
    @Expose
    @SerializedName("document_list")
    private List<DocumentList> document_list = new ArrayList<>();

    @Expose
    @SerializedName("url")
    String url;

    @Expose
    @SerializedName("url_title")
    String url_title;

    /**
     * Not written to the parcel, so parcel copies have null here.
     */
    @Expose
    @SerializedName("interlinks")
    private List<Interlink> interlinks;

    @Expose
    @SerializedName("image_url")
    String imageUrl;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. Any nonzero byte reads back as is_live true.
     */
    protected PaymentLink(Parcel in) {
        id = in.readInt();
        name = in.readString();
        currency = in.readString();
        price = in.readFloat();
        display_id = in.readString();
        description = in.readString();
        is_live = in.readByte() != 0;
        url = in.readString();
        url_title = in.readString();
        imageUrl = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Float getPrice() {
        return price;
    }

    /**
     * Takes a primitive, so this setter can't store a null price.
     */
    public void setPrice(float price) {
        this.price = price;
    }

    public String getDisplay_id() {
        return display_id;
    }

    public void setDisplay_id(String display_id) {
        this.display_id = display_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean is_live() {
        return is_live;
    }

    public void setIs_live(boolean is_live) {
        this.is_live = is_live;
    }

    public List<DocumentList> getDocument_list() {
        return document_list;
    }

    public void setDocument_list(List<DocumentList> document_list) {
        this.document_list = document_list;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_title() {
        return url_title;
    }

    public void setUrl_title(String url_title) {
        this.url_title = url_title;
    }

    public List<Interlink> getInterlinks() {
        return interlinks;
    }

    public void setInterlinks(List<Interlink> interlinks) {
        this.interlinks = interlinks;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Lets Android rebuild a PaymentLink from a parcel and allocate typed arrays of it.
     */
    public static final Creator<PaymentLink> CREATOR = new Creator<PaymentLink>() {
        @Override
        public PaymentLink createFromParcel(Parcel in) {
            return new PaymentLink(in);
        }

        @Override
        public PaymentLink[] newArray(int size) {
            return new PaymentLink[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(currency);
        // A null, zero or negative price is written as 0, so -5.0 or null comes back as 0.0 and
        // only positive prices survive the round trip.
        if (this.price != null && this.price > 0)
            parcel.writeFloat(price);
        else
            parcel.writeFloat(0f);
        parcel.writeString(display_id);
        parcel.writeString(description);
        // The boolean goes as one byte, 1 or 0, which the constructor's != 0 test reads back.
        parcel.writeByte((byte) (is_live ? 1 : 0));
        parcel.writeString(url);
        parcel.writeString(url_title);
        parcel.writeString(imageUrl);
    }

}
