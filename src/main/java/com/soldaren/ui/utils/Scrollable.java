package com.soldaren.ui.utils;

/**
 * A page whose content can be scrolled back to its top, e.g. when its tab is tapped again.
 */
public interface Scrollable {
    void scrollToTop();
}
