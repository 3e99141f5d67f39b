package com.soldaren.datasource.list;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MessageData;
import com.soldaren.data.list.PagedList;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The news of the users whom a user follows (new rings, "ring"), and the comments on that user's
 * rings ("comment"), newest first, a page at a time. The newest time shown is kept in the pref
 * "concern_feeds_newest_time", which the "new message" checks send as tb.
 */
public class FeedList extends PagedList<MessageData> {

    public static final String PREF_NEWEST_TIME = "concern_feeds_newest_time";

    private final String tuid;

    public FeedList(String tuid) {
        super(ListType.LIST_TYPE.list_concern_feeds, "concern_feeds_" + tuid);
        this.tuid = tuid == null ? "" : tuid;
    }

    @Override
    protected String request(int page) {
        return HttpUtils.request(RingHttpRequest.GET_FEEDS, (StringUtils.isEmpty(tuid) ? "" : "&tuid=" + tuid)
                + "&tb=&te=&page=" + page + "&pagesize=" + pageSize);
    }

    @Override
    protected ListContent<MessageData> parse(String answer) {
        return UserDataParser.parseFeedList(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    protected void putPage(int page, List<MessageData> pageItems) {
        super.putPage(page, pageItems);
        if (page == 0 && !pageItems.isEmpty() && !StringUtils.isEmpty(pageItems.get(0).date)) {
            PrefsUtils.putString(RingDDApp.getContext(), PREF_NEWEST_TIME, pageItems.get(0).date);
        }
    }
}
