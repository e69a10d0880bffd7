package com.vellaza.baselib.model.task_model;

import com.vellaza.baselib.model.TaskPrapatra;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Form submissions asked for by id, grouped by the form (prapatra) id as a string.
 */
public class TaskDetail {

    @Expose
    @SerializedName("submissions")
    private Map<String, List<TaskPrapatra>> submissionListMap;

    public Map<String, List<TaskPrapatra>> getSubmissionListMap() {
        return submissionListMap;
    }
}
