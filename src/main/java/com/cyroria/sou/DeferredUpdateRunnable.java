/*
 * Runnable that fills a FreshAppView with an app item when run; with clearFirst set it calls
 * initViews before showApp.
 */
package com.cyroria.sou;

import com.cyroria.sou.model.AppItem;
import com.cyroria.sou.ui.FreshAppView;

final class DeferredUpdateRunnable implements Runnable {
	private AppGridAdapter owner;
	
    private boolean clearFirst;
    private AppItem data;
    private FreshAppView view;
    
	public DeferredUpdateRunnable(AppGridAdapter adapter, boolean clearFirst, 
			FreshAppView view, AppItem data) {
		this.owner = adapter;
		
		this.clearFirst = clearFirst;
		this.view = view;
		this.data = data;
	}
	
	@Override
    public final void run() {
		if (this.clearFirst) {
			this.view.initViews();
		}
		this.view.showApp(this.data);
	}
}
