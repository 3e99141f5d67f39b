package com.soldaren.data.list;

import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The comments on a ring, a page at a time (newest first), or the lyrics sent for a ring, or the
 * replies to one comment.
 */
public class CommentList extends PagedList<CommentData> {

    private final String id;
    private final boolean lyric;
    private final boolean replies;
    private final int sourceType;
    private String targetUid = "";

    /** The comments on the ring rid. */
    public CommentList(String rid) {
        this(rid, false, false, 0);
    }

    /** The lyrics sent for the ring rid when lyric is true, else its comments. */
    public CommentList(String rid, boolean lyric) {
        this(rid, lyric, false, 0);
    }

    /** The replies to the comment cid. */
    public CommentList(String cid, int sourceType) {
        this(cid, false, true, sourceType);
    }

    /**
     * id is a ring's rid, or a comment's cid when replies is true; lyric asks for the ring's
     * lyrics; sourceType says where the comments are shown, passed on to the server.
     */
    public CommentList(String id, boolean lyric, boolean replies, int sourceType) {
        super(ListType.LIST_TYPE.list_comment, (replies ? "reply_" : lyric ? "lyric_" : "comment_") + id);
        this.id = id == null ? "" : id;
        this.lyric = lyric;
        this.replies = replies;
        this.sourceType = sourceType;
    }

    /** The ring whose comments these are ("" for a reply list). */
    public String getRid() {
        return replies ? "" : id;
    }

    /** A reply list: the uid of who wrote the comment that is replied to. */
    public void setTargetUid(String uid) {
        targetUid = uid == null ? "" : uid;
    }

    /** Adds a comment at the end (a reply list ends with the comment it replies to). */
    public void addComment(CommentData comment) {
        items.add(comment);
    }

    /** Adds a comment at a position (a new comment goes first). */
    public void addComment(int pos, CommentData comment) {
        items.add(Math.max(0, Math.min(pos, items.size())), comment);
    }

    @Override
    protected String request(int page) {
        String paging = "&page=" + page + "&pagesize=" + pageSize;
        if (lyric) {
            return HttpUtils.request(RingHttpRequest.LYRIC_LIST, "&rid=" + id + paging);
        }
        if (replies) {
            return HttpUtils.request(RingHttpRequest.GET_COMMENT_LIST, "&tcid=" + id
                    + (StringUtils.isEmpty(targetUid) ? "" : "&tuid=" + targetUid) + "&source=" + sourceType + paging);
        }
        return HttpUtils.request(RingHttpRequest.GET_COMMENT_LIST, "&rid=" + id + "&source=" + sourceType + paging);
    }

    @Override
    protected ListContent<CommentData> parse(String answer) {
        return UserDataParser.parseCommentList(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)),
                !replies, !replies);
    }
}
