package app.feed.ad;

import app.common.ad.feed.AdSlotIds;

/** Another name of AdSlotIds; the work is AdSlotIds'. */
public class ToutiaoAdIds extends AdSlotIds {
}
