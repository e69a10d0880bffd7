package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One question of a submitted form with its answer; field_type says how the answer is shown.
 */
public class Prapatra {

    @Expose
    @SerializedName("question")
    private String question;

    /**
     * Null when the question has no image.
     */
    @Expose
    @SerializedName("question_image")
    private String question_image;

    @Expose
    @SerializedName("answer")
    private String answer;

    /**
     * Decides how the answer is shown. A location answer also gets the looked-up address stored on
     * the device.
     */
    @Expose
    @SerializedName("field_type")
    private String field_type;

    /**
     * Primitive, so questions without a rating scale read 0.
     */
    @Expose
    @SerializedName("rating_max_step")
    private int rating_max_step;

    /** The address looked up for a location answer (kept on the device only). */
    private transient String address;

    public String getQuestion() {
        return question;
    }

    public String getQuestion_image() {
        return question_image;
    }

    public String getAnswer() {
        return answer;
    }

    public String getField_type() {
        return field_type;
    }

    public int getRating_max_step() {
        return rating_max_step;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
