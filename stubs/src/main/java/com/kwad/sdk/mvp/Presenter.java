// Stand-in for the Kuaishou content SDK (not served): the base of its presenters, bound to a page's context.
package com.kwad.sdk.mvp;

public abstract class Presenter {
    private Object boundContext;

    /** Binds the presenter to {@code context}, then runs {@link #onBind()}. */
    public final void bind(Object context) {
        boundContext = context;
        onBind();
    }

    protected void onBind() {
    }

    protected Object getBoundContext() {
        return boundContext;
    }
}
