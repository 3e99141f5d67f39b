// Stand-in for the Kuaishou content SDK (not served): a source of the home feed's video templates, page by page.
package com.kwad.sdk.contentalliance.home;

import com.kwad.sdk.core.response.model.AdTemplate;

import java.util.List;

public interface TemplateListSource {
    List<AdTemplate> getTemplates();

    void addListener(TemplateListListener listener);

    void removeListener(TemplateListListener listener);

    /** Asks for a page; the outcome reaches the listeners. */
    boolean requestPage(boolean isLoadMore, boolean isFirst, int position);

    void release();

    void setRefreshing(boolean refreshing);

    void setCursor(String cursor);
}
