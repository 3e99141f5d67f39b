package app.common.ad.feed;

import com.soldaren.util.ServerConfig;

/**
 * The Toutiao (Pangle) ad position ids, from the server config like the Baidu and GDT ids
 * (baidu_ad_*_ad_id, gdt_ad2_*_ad_id). A missing key gives "".
 */
public class AdSlotIds {

    /** The feed ads in ring lists and the other lists. */
    public static String getFeedAdId() {
        return ServerConfig.getInstance().getString("toutiao_ad_feed_ad_id");
    }

    /** The feed ads in comment lists. */
    public static String getCommentFeedAdId() {
        return ServerConfig.getInstance().getString("toutiao_ad_comment_feed_ad_id");
    }

    /** The feed ad in the exit dialog. */
    public static String getQuitFeedAdId() {
        return ServerConfig.getInstance().getString("toutiao_ad_quit_ad_id");
    }
}
