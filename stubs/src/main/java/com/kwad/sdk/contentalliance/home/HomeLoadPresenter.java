// Stand-in for the Kuaishou content SDK (not served): the home feed's presenter that asks its list source for the first page.
package com.kwad.sdk.contentalliance.home;

/** On bind, requests the first page of the home context's list. */
public class HomeLoadPresenter extends HomeBasePresenter {

    @Override
    protected void onBind() {
        super.onBind();
        context.listModel.requestPage(false, true, 0);
    }
}
