package com.soldaren.data.list;

/** Another name of ConcernList (the videos of followed users); the work is ConcernList's. */
public class FollowVideoList extends ConcernList {

    /** The kinds under their short name: FollowVideoList.Type.video is SourceType.concern_video. */
    public static final class Type {
        public static final SourceType video = SourceType.concern_video;

        private Type() {
        }
    }

    public FollowVideoList(String uid, SourceType sourceType) {
        super(uid, sourceType);
    }
}
