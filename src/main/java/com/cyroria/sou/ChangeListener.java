/*
 * No-argument callback, called by SouApplication after each page is pushed to its history.
 */
package com.cyroria.sou;

public interface ChangeListener {
	public abstract void onChange();
}
