package com.soldaren.data.list;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.SessionData;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.UserDataParser;

import com.soldaren.base.bean.DDList;

/** The signed-in user's private letter conversations, newest first, a page at a time. */
public class LetterSessionList extends PagedList<SessionData> implements DDList {

    public LetterSessionList() {
        super(ListType.LIST_TYPE.list_private_session, "letter_sessions");
    }

    @Override
    protected String request(int page) {
        return HttpUtils.request(RingHttpRequest.GET_SESSION, "&page=" + page + "&pagesize=" + pageSize);
    }

    @Override
    protected ListContent<SessionData> parse(String answer) {
        return UserDataParser.parseSessionList(answer);
    }
}
