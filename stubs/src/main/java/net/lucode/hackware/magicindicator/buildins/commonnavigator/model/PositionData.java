// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not on Maven Central): where one tab sits.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/**
 * The bounds of one tab in its navigator, and of the text inside it.
 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
