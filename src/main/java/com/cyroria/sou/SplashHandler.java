/*
 * Drives the splash animation. Message 105 starts a chain of 106 messages, each one splashDelay
 * apart. Each 106 lights the next of five dots and passes the next index on.
 */
package com.cyroria.sou;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class SplashHandler extends Handler {
	private ActivitySplash activity;
	
	SplashHandler(ActivitySplash activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 105:
				// Starts the chain at index 0 after one delay.
				activity.handler.sendMessageDelayed(activity.handler.obtainMessage(106, 0), activity.splashDelay);
				break;
			case 106:
				int n = (Integer)msg.obj;
				
				// light up the five splash images one after another
				if (n < 5) {
					// Relies on the five dot ids being consecutive after splash_dot_1; n runs from
					// 0 to 4.
					ImageView iv = (ImageView)activity.findViewById(R.id.splash_dot_1 + n);
					iv.setImageResource(R.drawable.splash_dot_lit);
					++n;
					activity.handler.sendMessageDelayed(activity.handler.obtainMessage(106, n), activity.splashDelay);
				} else {
					// Index 5 arrives six delays after message 105 and ends the animation.
					activity.onAnimationDone();
				}
				break;
		}
	} 
}
