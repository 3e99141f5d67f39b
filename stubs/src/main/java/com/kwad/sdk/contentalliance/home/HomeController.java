// Stand-in for the Kuaishou content SDK (not served): drives the home feed's pages.
package com.kwad.sdk.contentalliance.home;

public interface HomeController {
    void release();
}
