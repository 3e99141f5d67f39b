// Stand-in for the Kuaishou content SDK (not served): told how a page request of a TemplateListSource went.
package com.kwad.sdk.contentalliance.home;

public interface TemplateListListener {
    void onStart(boolean isLoadMore, boolean isFirst, int position);

    void onSuccess(boolean isLoadMore, int moreStatus);

    void onError(int errorCode, String errorMsg);
}
