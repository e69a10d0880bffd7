package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to postComment: all comments of the resource, the new one included.
 */
public class CommentResponse {

    /**
     * Every comment of the resource is here, so the caller can replace its list instead of adding
     * the new comment itself.
     */
    @Expose
    @SerializedName("comments")
    private List<Comments> commentsList;

    public List<Comments> getCommentsList() {
        return commentsList;
    }
}
