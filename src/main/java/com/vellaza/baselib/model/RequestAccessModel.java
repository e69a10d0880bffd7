package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a request for access: who asks, and the mobile number to let in.
 */
public class RequestAccessModel {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("mobile_number")
    private String mobileNumber;

    /**
     * The only way to set the fields. With no getters, the object exists to be serialized as the
     * request body.
     */
    public RequestAccessModel(String name, String mobileNumber) {
        this.name = name;
        this.mobileNumber = mobileNumber;
    }
}
