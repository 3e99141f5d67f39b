/*
 * Copies the root node's width, position, path, positions, contents and page key into a new node;
 * the pivot and grid fields keep Java defaults.
 */
package com.bytedance.applog.picker;

public final class NodeSnapshot extends PickerNode {
    double pivotX;
    double pivotY;
    int columnCount;
    int rowCount;
    int[][] columnCells;
    int[][] rowCells;

    public NodeSnapshot(PickerNode root) {
        super(root);
        w = root.w;
        x = root.x;
        y = root.y;
        path = root.path;
        positions = root.positions;
        contents = root.contents;
        pageKey = root.pageKey;
    }
}
