/*
 * Moves the splash on to the main screen when its callback method runs.
 */
package com.cyroria.sou;

final class SplashLocationCallback implements com.baidu.location.p {
	private ActivitySplash activity;
	
	SplashLocationCallback(ActivitySplash activity) {
		this.activity = activity;
	}
	
	@Override
	public final void a() {
		activity.proceedToMain();
	}
}
