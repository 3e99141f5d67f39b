// Stand-in for the AppLog analytics SDK (not served): a view of the page as the picker records it.
package com.bytedance.applog.picker;

import java.util.ArrayList;

/** A view's place (x, y, width), its path in the view tree, its list positions and texts, and its page. */
public class PickerNode {
    int w;
    int x;
    int y;
    String path;
    ArrayList<String> positions;
    ArrayList<String> contents;
    String pageKey;

    public PickerNode(PickerNode parent) {
        if (parent != null) {
            pageKey = parent.pageKey;
        }
    }
}
