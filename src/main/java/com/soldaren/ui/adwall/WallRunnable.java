package com.soldaren.ui.adwall;

/**
 * Runs shortly after the e-commerce wall's view is made: sets up its web page and loads the wall
 * (the SDK's item list or the web page).
 */
class WallRunnable implements Runnable {
    private final EbusinessWallFragment fragment;

    WallRunnable(EbusinessWallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.configureWebView(fragment.webView);
        fragment.loadContent();
    }
}
