package com.vellaza.broadcastlib.model;

import com.vellaza.baselib.model.BroadcastList;

import java.util.List;

/**
 * One page of broadcasts with its page number and the overall total, used for paging.
 */
public final class BroadcastListItem {
    private final List<BroadcastList> broadcasts;
    private final int page;
    private final int total;

    public BroadcastListItem(List<? extends BroadcastList> broadcasts, int page, int total) {
        // The caller's list is kept, not copied.
        this.broadcasts = (List<BroadcastList>) broadcasts;
        this.page = page;
        this.total = total;
    }

    public final List<BroadcastList> getBroadcasts() {
        return this.broadcasts;
    }

    public final int getPage() {
        return this.page;
    }

    public final int getTotal() {
        return this.total;
    }
}
