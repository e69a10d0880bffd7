/*
 * Mutable holder for one record's identity, timestamps, counts, preview items, reference, image
 * and draft state. Each value sits behind an unchecked getter and setter pair that stores and
 * returns references as given. Without serialized-name annotations, a reflective Gson read would
 * use the snake-case field names as JSON keys.
 */
package com.vellaza.baselib.model;

import java.util.Date;
import java.util.List;

public class Prapatras {

    private int id;
    private String name;
    /**
     * Kept as Date objects, so any JSON reader filling them must accept the date format it is
     * given.
     */
    private Date updated_at;
    private Date submitted_at;
    private List<Prapatra> preview;
    /**
     * Boxed, unlike number_of_questions: comment_count is null until set, while
     * number_of_questions reads 0 in that case.
     */
    private Integer comment_count;
    private int number_of_questions;
    private String reference_number;
    private String image_url;
    /**
     * Defaults to false until setDraft is called; the getter and setter drop the is prefix that
     * the field name carries.
     */
    private boolean isDraft;

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean draft) {
        isDraft = draft;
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

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public Date getSubmitted_at() {
        return submitted_at;
    }

    public void setSubmitted_at(Date submitted_at) {
        this.submitted_at = submitted_at;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes items changes this record.
     */
    public List<Prapatra> getPreview() {
        return preview;
    }

    public void setPreview(List<Prapatra> preview) {
        this.preview = preview;
    }

    public Integer getComment_count() {
        return comment_count;
    }

    public void setComment_count(Integer comment_count) {
        this.comment_count = comment_count;
    }

    public int getNumber_of_questions() {
        return number_of_questions;
    }

    public void setNumber_of_questions(int number_of_questions) {
        this.number_of_questions = number_of_questions;
    }

    public String getReference_number() {
        return reference_number;
    }

    public void setReference_number(String reference_number) {
        this.reference_number = reference_number;
    }

    public String getImageUrl() {
        return image_url;
    }

    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }
}
