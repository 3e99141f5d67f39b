// Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not on Maven Central): the source of a navigator's tabs.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Gives a CommonNavigator its tab count, a title view for each tab and the indicator.
 * {@link #notifyDataSetChanged()} makes the navigator build its tabs again.
 */
public abstract class CommonNavigatorAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    /** The title of the tab at index; null leaves that tab without a view. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The indicator under the tabs; null for none. */
    public abstract IPagerIndicator getIndicator(Context context);

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
