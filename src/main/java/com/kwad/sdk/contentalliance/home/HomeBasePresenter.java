/*
 * Base for home presenters; onBind casts the bound context to HomeContext for subclasses.
 */
package com.kwad.sdk.contentalliance.home;

import com.kwad.sdk.mvp.Presenter;

public abstract class HomeBasePresenter extends Presenter {
	protected HomeContext context;

	@Override
	protected void onBind() {
		super.onBind();
		context = (HomeContext) getBoundContext();
	}
}
