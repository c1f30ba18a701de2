/*
 * Runnable that, when run, shows the given app at its list position in a ScrollDetailView; when
 * refresh is true, it first calls initViews so the views are rebuilt before showApp fills them.
 */
package com.cyroria.sou;

import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.ui.ScrollDetailView;

 final class DelayedRefresh implements Runnable {
	private ScrollDetailAdapter loader;
	private ScrollDetailView view;
	private AppInfo item;
	private int position;
	private boolean refresh;

	public DelayedRefresh(final ScrollDetailAdapter loader, final boolean refresh,
			final ScrollDetailView view, final AppInfo item,
			final int position) {
		this.loader = loader;
		this.refresh = refresh;
		this.view = view;
		this.item = item;
		this.position = position;
	}

	@Override
	public final void run() {
		if (this.refresh) {
			this.view.initViews();
		}
		this.view.showApp(this.item, this.position);
	}
}
