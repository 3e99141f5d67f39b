package app.ring.user;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.data.DataManager;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;

/**
 * The videos the user made ("make_video_list", my productions' video tab): kept on the phone like
 * the made rings; for a signed-in user the videos uploaded to the server (uservideolist) are
 * merged in, each with its cover, and deleting an uploaded one deletes it there too (delvideo).
 */
public class MakeVideoList extends MakeRingList {

    public MakeVideoList() {
        super("make_video.json");
    }

    @Override
    protected String fetchRemote() {
        String xml = HttpUtils.request(RingHttpRequest.USER_VIDEO_LIST, "&tuid=" + DataManager.getInstance().getUserInfo().getUid());
        return xml == null ? "" : xml;
    }

    @Override
    protected void mergeRemote() {
        super.mergeRemote();
        for (MakeRingData video : getItems()) {
            if (StringUtils.isEmpty(video.coverPath)) {
                video.coverPath = video.getVideoCoverUrl();
            }
        }
    }

    @Override
    protected void deleteOnServer(MakeRingData video) {
        if (video != null && video.upload == 1 && !StringUtils.isEmpty(video.rid)
                && DataManager.getInstance().isLogin()) {
            HttpUtils.request("delvideo", "&rid=" + video.rid, (RingHttpRequest.ResponseCallback) null);
        }
    }

    @Override
    public RingData get(int pos) {
        return (RingData) super.get(pos);
    }

    @Override
    public String getListId() {
        return "user_make_video";
    }

    @Override
    public ListType.LIST_TYPE getListType() {
        return ListType.LIST_TYPE.list_video_user_upload;
    }
}
