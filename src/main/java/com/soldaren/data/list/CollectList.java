package com.soldaren.data.list;

import com.soldaren.base.bean.CollectData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.UserDataParser;

/** The collections (精选集), a page at a time; a collection's rings are a list_ring_collect DataList. */
public class CollectList extends PagedList<CollectData> {

    public CollectList(String listId) {
        super(ListType.LIST_TYPE.list_collect, listId);
    }

    @Override
    protected String request(int page) {
        return HttpUtils.request(RingHttpRequest.GET_COLLECT_LIST, "&page=" + page + "&pagesize=" + pageSize);
    }

    @Override
    protected ListContent<CollectData> parse(String answer) {
        return UserDataParser.parseCollectList(answer);
    }
}
