package com.soldaren.data.list;

import com.soldaren.base.bean.ListType;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.RingHttpRequest;

/** The newest rings (or videos) made by the users whom one user follows, a page at a time. */
public class ConcernList extends DataList {

    /** What the followed users made: rings or videos. */
    public enum SourceType {
        concern_work, concern_video
    }

    private final String uid;
    private final SourceType sourceType;

    public ConcernList(String uid, SourceType sourceType) {
        super(ListType.LIST_TYPE.list_ring_concern, sourceType.name() + "_" + uid, false);
        this.uid = uid;
        this.sourceType = sourceType;
    }

    @Override
    protected String request(int page) {
        String cmd = sourceType == SourceType.concern_video ? RingHttpRequest.VIDEO_CONCERNED : RingHttpRequest.CONCERNED;
        return HttpUtils.request(cmd, "&tuid=" + uid + "&page=" + page + "&pagesize=" + pageSize);
    }
}
