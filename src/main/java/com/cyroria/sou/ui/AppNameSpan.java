package com.cyroria.sou.ui;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The app's name in a fresh app card's intro, linked to the app's detail page.
 */
final class AppNameSpan extends ClickableSpan {

	private FreshAppView view;

	AppNameSpan(FreshAppView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View widget) {
		new AppSummaryClickListener(view).onClick(widget);
	}
}
