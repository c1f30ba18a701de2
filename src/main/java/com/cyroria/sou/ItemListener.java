package com.cyroria.sou;

import com.cyroria.sou.model.AppInfo;

/**
 * Receives the AppInfo the user picked.
 */
public interface ItemListener {
	public abstract void onSelect(AppInfo selected);
}
