/*
 * On a history change, posts message 115 carrying true to the main handler, then calls
 * clearListListener on the activity's app so later pushes do not call it.
 */
package com.cyroria.sou;

import android.os.Message;

final class RefreshCallback implements ChangeListener {
	private ActivityMainNative activity;
	
	RefreshCallback(ActivityMainNative activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onChange() {
        this.activity.handler.sendMessage(Message.obtain(this.activity.handler, 115, 
        		Boolean.valueOf(true)));
        
        this.activity.app.clearListListener();
    }
}
