package com.vellaza.broadcastlib.model;

import com.vellaza.baselib.model.BroadcastList;

import java.util.List;

/**
 * One page of broadcasts with the HTTP status of its answer and its page number.
 */
public final class BroadcastListItem {
    private final List<BroadcastList> broadcasts;
    private final int status;
    private final int page;

    public BroadcastListItem(List<? extends BroadcastList> broadcasts, int status, int page) {
        // The caller's list is kept, not copied.
        this.broadcasts = (List<BroadcastList>) broadcasts;
        this.status = status;
        this.page = page;
    }

    public final List<BroadcastList> getBroadcasts() {
        return this.broadcasts;
    }

    public final int getStatus() {
        return this.status;
    }

    public final int getPage() {
        return this.page;
    }
}
