package com.cyroria.sou.ui;

import com.cyroria.sou.ItemListener;
import com.cyroria.sou.jump.JumpHelper;
import com.cyroria.sou.model.AppInfo;

final class DetailChangeListener implements ItemListener {

	private ScrollDetailView view;

	DetailChangeListener(ScrollDetailView view) {
		this.view = view;
	}

	/**
	 * Only a change to the app on screen rebinds its state button; others are ignored.
	 */
	@Override
	public final void onItemChanged(AppInfo item) {
		if (item != null && view.app != null && item.equals(view.app)) {
			JumpHelper.bindItemIcon(item, view.stateButton);
		}
	}

}
