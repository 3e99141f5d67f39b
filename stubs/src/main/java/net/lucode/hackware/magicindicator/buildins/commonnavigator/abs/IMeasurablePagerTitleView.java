// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not on Maven Central): a title that knows where its text is.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title that reports the bounds of its text, relative to itself, so an indicator can be
 * as wide as the text.
 */
public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
