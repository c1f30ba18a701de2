package com.cyroria.sou.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a fresh app card's text that starts the given intent.
 */
final class DetailLinkSpan extends ClickableSpan {

	private FreshAppView view;
	private Intent intent;

	DetailLinkSpan(FreshAppView view, Intent intent) {
		this.view = view;
		this.intent = intent;
	}

	@Override
	public final void onClick(View widget) {
		view.context.startActivity(intent);
	}
}
