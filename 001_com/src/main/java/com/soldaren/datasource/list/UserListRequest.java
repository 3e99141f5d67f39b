package com.soldaren.datasource.list;

/** Another name of UserList; the work is UserList's. */
public class UserListRequest extends UserList {

    /** The kinds under their other name: UserListRequest.UserListType.fans is SourceType.fans. */
    public static final class UserListType {
        public static final SourceType fans = SourceType.fans;
        public static final SourceType follow = SourceType.follow;

        private UserListType() {
        }
    }

    public UserListRequest(SourceType sourceType, String key) {
        super(sourceType, key);
    }
}
