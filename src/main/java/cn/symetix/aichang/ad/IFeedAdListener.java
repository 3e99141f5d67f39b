/*
 * Callback that FeedAdData invokes once, when ads first arrive.
 */
package cn.symetix.aichang.ad;

public interface IFeedAdListener {

    void onAdUpdate();

}
