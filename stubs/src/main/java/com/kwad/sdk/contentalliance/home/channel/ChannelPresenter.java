// Stand-in for the Kuaishou content SDK (not served): the presenter of the home feed's channels.
package com.kwad.sdk.contentalliance.home.channel;

import com.kwad.sdk.mvp.Presenter;

public class ChannelPresenter extends Presenter {

    /** Told when a channel is chosen. */
    public interface Listener {
    }
}
