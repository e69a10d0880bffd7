/*
 * Gson serialises the single comment field under the key comment. The setter fills it before the
 * body is sent.
 */
package com.vellaza.baselib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of postComment: {"comment": {...}}.
 */
public class PostComment {

    @Expose
    @SerializedName("comment")
    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}
