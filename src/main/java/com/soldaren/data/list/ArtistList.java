package com.soldaren.data.list;

import com.soldaren.base.bean.ArtistData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.UserDataParser;

/** The hot singers, a page at a time; a singer's rings are a list_ring_artist DataList. */
public class ArtistList extends PagedList<ArtistData> {

    public ArtistList(String listId) {
        super(ListType.LIST_TYPE.list_artist, listId);
    }

    @Override
    protected String request(int page) {
        return HttpUtils.request(RingHttpRequest.HOT_ARTIST, "&page=" + page + "&pagesize=" + pageSize);
    }

    @Override
    protected ListContent<ArtistData> parse(String answer) {
        return UserDataParser.parseArtistList(answer);
    }
}
