package com.soldaren.util.widget.listvideo;

import android.graphics.Rect;
import android.support.annotation.NonNull;

/**
 * Another name of ListVideoManager, the owner of the one video player that moves between the
 * rows of ring lists; the work is ListVideoManager's. Screens showing such a list (their adapter
 * is the {@link PlayWindow}) report its life here, and the wallpaper preview reads where on
 * screen the player is, to grow out of it.
 */
public class ScreenRectHolder {

    private static final ScreenRectHolder INSTANCE = new ScreenRectHolder();

    public static ScreenRectHolder getInstance() {
        return INSTANCE;
    }

    private ScreenRectHolder() {
    }

    private static ListVideoManager manager() {
        return ListVideoManager.getInstance();
    }

    /** The window's list now owns the player (ListVideoManager.attachPlayWindow). */
    public void attach(@NonNull PlayWindow window) {
        manager().attachPlayWindow(window);
    }

    /** The window's screen is gone: the player leaves it if it is there (ListVideoManager.onDestroy). */
    public void detach(@NonNull PlayWindow window) {
        manager().onDestroy(window);
    }

    /** The window left the foreground: its video stops (ListVideoManager.onStop). */
    public void pause(@NonNull PlayWindow window) {
        manager().onStop(window);
    }

    /** The window is in the foreground again: its video may play (ListVideoManager.onStart). */
    public void resume(@NonNull PlayWindow window) {
        manager().onStart(window);
    }

    /** The window's page was shown or hidden in its pager (ListVideoManager.onVisibilityChanged). */
    public void setUserVisible(boolean visible, @NonNull PlayWindow window) {
        manager().onVisibilityChanged(visible, window);
    }

    /** Copies the player's visible rect on screen into rect; rect stays as it was with no player. */
    public void copyRect(@NonNull Rect rect) {
        manager().getVisibleRect(rect);
    }
}
