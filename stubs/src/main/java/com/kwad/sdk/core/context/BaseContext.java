// Stand-in for the Kuaishou content SDK (not served): the state shared by a page's presenters.
package com.kwad.sdk.core.context;

public abstract class BaseContext {
    public abstract void release();
}
