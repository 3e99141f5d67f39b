// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not on Maven Central): one tab's title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title. The navigator tells it when it is selected, and how far the pager has moved
 * away from it (leave) or towards it (enter), as a fraction 0..1.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
