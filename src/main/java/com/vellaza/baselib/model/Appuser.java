package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request and response body of the appuser calls: {"appuser": {...}}.
 */
public class Appuser {

    /**
     * The profile is nested under this key in both the getAppUser answer and the updateAppUser
     * body.
     */
    @Expose
    @SerializedName("appuser")
    private AppuserInfo appuser;

    public AppuserInfo getAppuser() {
        return appuser;
    }

    public void setAppuser(AppuserInfo appuser) {
        this.appuser = appuser;
    }
}
