package com.cyroria.sou;

import com.cyroria.sou.model.AppInfo;

/**
 * Told of an app whose download state has changed.
 */
public interface ItemListener {
	public abstract void onItemChanged(AppInfo item);
}
