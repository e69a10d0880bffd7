/*
 * A plain data holder for a report kept on the device, with fields Gson fills and reads when the
 * report is stored and loaded as JSON. FindOfflineReportWorker reads the address, attachment path,
 * description, location, creation time and category id and name from it. failureCode and submitted
 * have setters but no getters here, and canResubmit is the only value derived from the fields.
 */
package com.vellaza.reportlib.model;

import java.util.Date;

/**
 * A report kept on the device until SubmitReportWorker has sent it: stored as JSON in the
 * "REPORT_PREFERENCE" preferences under its work request id and handed to the worker as "reportLocal".
 */
public class LocalReport {

    private String address;
    /**
     * Path of the attached file. FindOfflineReportWorker treats an empty string the same as no
     * attachment.
     */
    private String attachmentPath;
    private String fileName;
    private String location;
    private String description;
    /**
     * Boxed so that it can be absent. FindOfflineReportWorker turns null into 0.
     */
    private Integer categoryId;
    private String categoryName;
    /**
     * Status code recorded through setFailureCode; it defaults to 0 until set.
     */
    private int failureCode;
    /**
     * Stays false until setSubmitted(true) is called, and canResubmit returns its negation.
     */
    private boolean submitted;
    /**
     * FindOfflineReportWorker orders reports by this value, newest first, with nulls last.
     */
    private Date createdAt;
    private boolean jobFailed;
    /**
     * Boxed so that an unset id stays null. Gson by default leaves null fields out of the JSON, so
     * the id reloads as null.
     */
    private Integer documentId;

    /** A stored report not yet sent may be sent again by a new job. */
    public boolean canResubmit() {
        return !submitted;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setFailureCode(int failureCode) {
        this.failureCode = failureCode;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean getJobFailed() {
        return jobFailed;
    }

    public void setJobFailed(boolean jobFailed) {
        this.jobFailed = jobFailed;
    }

    public Integer getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Integer documentId) {
        this.documentId = documentId;
    }
}
