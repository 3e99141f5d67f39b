package com.soldaren.datasource.list;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.UserData;
import com.soldaren.data.list.PagedList;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.UserDataParser;

/**
 * A list of users, a page at a time: those whom a search by name found, or a user's fans or the
 * users that user follows.
 */
public class UserList extends PagedList<UserData> {

    /** Where the users come from. */
    public enum SourceType {
        search, fans, follow
    }

    private final SourceType sourceType;
    private final String key;

    /** key is the search keyword, or the uid whose fans / followed users are listed. */
    public UserList(SourceType sourceType, String key) {
        super(ListType.LIST_TYPE.list_user, "user_" + sourceType.name() + "_" + key);
        this.sourceType = sourceType;
        this.key = key == null ? "" : key;
    }

    @Override
    protected String request(int page) {
        switch (sourceType) {
            case fans:
                return HttpUtils.request(RingHttpRequest.MY_FOLLOWER, "&tuid=" + key + "&page=" + page + "&pagesize=" + pageSize);
            case follow:
                return HttpUtils.request(RingHttpRequest.MY_FOLLOWING, "&tuid=" + key + "&page=" + page + "&pagesize=" + pageSize);
            default:
                return RingHttpRequest.searchUser(key, "input", page, pageSize);
        }
    }

    @Override
    protected ListContent<UserData> parse(String answer) {
        return UserDataParser.parseUserListContent(answer);
    }
}
