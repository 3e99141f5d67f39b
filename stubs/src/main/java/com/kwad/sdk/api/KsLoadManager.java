// Stand-in for the Kuaishou content SDK (not served): loads content pages.
package com.kwad.sdk.api;

import com.kwad.sdk.contentalliance.home.CachedTemplateList;
import com.kwad.sdk.contentalliance.home.HomeContext;
import com.kwad.sdk.contentalliance.home.HomeLoadPresenter;
import com.kwad.sdk.internal.api.SceneImpl;

/** Made by {@link KsAdSDK#getLoadManager()}. */
public final class KsLoadManager {

    KsLoadManager() {
    }

    /**
     * The page's home feed asks its list (the preloaded templates in TemplateCache) for a first
     * page. Nothing preloads any here, so there is no content: always null, which the caller
     * takes as "no page".
     */
    public KsContentPage loadContentPage(KsScene scene) {
        HomeContext home = new HomeContext();
        home.scene = new SceneImpl(scene);
        home.listModel = new CachedTemplateList(home.scene);
        new HomeLoadPresenter().bind(home);
        home.listModel.release();
        home.release();
        return null;
    }
}
