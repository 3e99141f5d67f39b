// Stand-in for the Kuaishou content SDK (not served): the presenter of one trend (hot topic) of the list.
package com.kwad.sdk.contentalliance.trends.list.item;

import com.kwad.sdk.mvp.Presenter;

public class TrendItemPresenter extends Presenter {

    /** Told when a trend is chosen. */
    public interface Listener {
    }
}
