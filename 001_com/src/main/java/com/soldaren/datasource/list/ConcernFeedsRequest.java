package com.soldaren.datasource.list;

/** Another name of FeedList; the work is FeedList's. */
public class ConcernFeedsRequest extends FeedList {

    public ConcernFeedsRequest(String tuid) {
        super(tuid);
    }
}
