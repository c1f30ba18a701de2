package com.cyroria.sou;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would, on the search server stand-in: the launcher intent, then each
 * activity that the app starts, with a PNG of every screen in target/screens/. Not a test: run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		System.out.println("search server stand-in on 127.0.0.1:" + Host.server().getPort());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
		int n = 1;
		while (activity != null) {
			Host.settle(3000);
			String name = String.format("%02d-%s", n++, activity.getClass().getSimpleName());
			System.out.println("screen: " + Host.screenshot(activity, name).getPath());
			Intent next = Host.nextStarted();
			activity = next == null || next.getComponent() == null ? null : Host.open(next);
		}
	}
}
