/*
 * Robolectric tests of the logo picker and of what the app reports to the stub server. The picker
 * tests drive ActivityChangeLogo in two ways: through real requests, or with Host.openHeld and
 * replies built by Host.reply and passed to handleMessage. The report tests read what the server
 * recorded. They count the entries before acting, so requests from earlier tests do not count.
 */
package com.cyroria.sou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LogoAndReportsTest {
	private SouApplication app;

	@Before
	public void setUp() {
		Host.server();
		app = (SouApplication) RuntimeEnvironment.getApplication();
	}

	/** Scrolls the strip to its end, and reports it as a drawn window does. */
	private static void scrolled(ActivityChangeLogo picker) {
		// Without a drawn window, scrollTo alone notifies no listener, so the view tree's
		// scroll-changed dispatch is called by reflection. 10000 is simply far past the strip's
		// end.
		View strip = picker.findViewById(R.id.logo_scroll);
		strip.scrollTo(10000, 0);
		ReflectionHelpers.callInstanceMethod(strip.getViewTreeObserver(), "dispatchOnScrollChanged");
	}

	@Test
	public void aPickedLogoShowsOnTheMainScreenAndSurvivesARelaunch() throws Exception {
		ActivityMainNative main = Host.main();
		// Empties the started queue so the picker opened by the long click is the next intent.
		while (Host.nextStarted() != null) {
		}
		main.onLongClick(main.logoImage);
		ActivityChangeLogo picker = Host.open(Host.nextStarted());
		LinearLayout logos = (LinearLayout) picker.findViewById(R.id.logo_container);
		// Waits for a second child whose image tag ends in "-logo", which this test takes as the
		// first page being shown.
		assertTrue(Host.until(() -> logos.getChildCount() > 1
				&& ((String) logos.getChildAt(1).findViewById(R.id.logo_image).getTag()).endsWith("-logo")));
		// scrolling to the strip's end asks for the next page, and an empty one ends the list
		int pages = Host.server().received("changeLogo").size();
		scrolled(picker);
		assertTrue(Host.until(() -> Host.server().received("changeLogo").size() == pages + 1));
		// The new request must ask from "start":10, the offset after the first page.
		assertTrue(Host.server().received("changeLogo").get(pages).contains("\"start\":10"));
		assertTrue(Host.until(() -> !picker.loading));
		// A scroll after the empty page must send nothing more, so the count stays at pages + 1.
		scrolled(picker);
		Host.settle(300);
		assertEquals(pages + 1, Host.server().received("changeLogo").size());
		ImageView second = (ImageView) logos.getChildAt(1).findViewById(R.id.logo_image);
		second.performClick();
		assertTrue(picker.isFinishing());
		// The picked drawable reaches the main screen at once. The saved file is polled because
		// writing it finishes later.
		assertEquals(second.getDrawable(), main.logoImage.getDrawable());
		File saved = new File(app.getFilesDir(), "customer_logo.png");
		assertTrue(Host.until(() -> saved.length() > 0));
		// the next launch shows it
		Robolectric.buildActivity(ActivitySplash.class).setup();
		// A new splash reads the saved file, after which the app's background holds a
		// BitmapDrawable.
		assertTrue(app.getBackground() instanceof BitmapDrawable);
		// a touch outside the list closes the picker
		ActivityChangeLogo again = Robolectric.buildActivity(ActivityChangeLogo.class).setup().get();
		// A down event at (1, 1) lies outside the list and must finish the picker.
		again.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(again.isFinishing());
	}

	@Test
	public void aLogoWithoutImageHasItsOwnViewAndARetryAfterAFailureHidesTheError() {
		// The picker's own request is held back, so the replies below are its only data.
		ActivityChangeLogo picker = Host.openHeld(ActivityChangeLogo.class, new Intent());
		LinearLayout logos = (LinearLayout) picker.findViewById(R.id.logo_container);
		// The 120 reply lists two logos, one without logoUrl. Their image tags must differ, so the
		// imageless one does not take the other's tag.
		picker.handleMessage(Host.reply(120, "[{\"logoName\":\"无图\"},{\"logoName\":\"有图\",\"logoUrl\":\"http://res.appicons.example/s/logo/1.png\"}]"));
		assertNotEquals(logos.getChildAt(1).findViewById(R.id.logo_image).getTag(),
				logos.getChildAt(2).findViewById(R.id.logo_image).getTag());
		View error = picker.findViewById(R.id.networkErrorView);
		// A body that is not JSON shows the network error view. Retry then sends a real request,
		// and the view hides once its reply arrives.
		picker.handleMessage(Host.reply(120, "<html>"));
		assertEquals(View.VISIBLE, error.getVisibility());
		picker.findViewById(R.id.retry_button).performClick();
		assertTrue(Host.until(() -> error.getVisibility() == View.GONE));
	}

	@Test
	public void usageLinesOfASearchReachTheServerAtExit() {
		// Counts earlier batches, so only this test's lines are joined below.
		int batches = Host.server().received("cyroriaLog").size();
		Robolectric.buildActivity(ActivitySplash.class).setup();
		Robolectric.buildActivity(ActivitySearchResult.class,
				new Intent(app, ActivitySearchResult.class).putExtra("query", "消消乐").putExtra("fromPage", "main"))
				.setup();
		ActivityMainNative main = Host.main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Two back presses leave the main screen, and the batches sent after that must hold the
		// search with its query, the launch and the exit.
		main.dispatchKeyEvent(back);
		main.dispatchKeyEvent(back);
		assertTrue(Host.until(() -> Host.server().received("cyroriaLog").size() > batches));
		String sent = String.join("\n", Host.server().received("cyroriaLog").subList(batches,
				Host.server().received("cyroriaLog").size()));
		assertTrue(sent, sent.contains("search") && sent.contains("消消乐") && sent.contains("launch"));
		assertTrue(sent, sent.contains("exit"));
	}

	@Test
	public void deviceInfoAndInstalledPackagesAreReported() {
		PackageInfo user = new PackageInfo();
		user.packageName = "com.example.user";
		user.versionCode = 7;
		user.applicationInfo = new ApplicationInfo();
		user.applicationInfo.packageName = user.packageName;
		// Installs a user package with versionCode 7. The reported list must then contain it as
		// name:version, "com.example.user:7".
		shadowOf(app.getPackageManager()).installPackage(user);
		int lists = Host.server().packageLists().size();
		int posts = Host.server().requests().size();
		Host.main();
		assertTrue(Host.until(() -> Host.server().packageLists().size() > lists));
		String packages = Host.server().packageLists().get(lists);
		assertTrue(packages, packages.contains("com.example.user:7"));
		Map<String, String> device = null;
		List<Map<String, String>> requests = Host.server().requests();
		// Takes the last request after posts whose param mentions checkUpdate as the device
		// report. It must carry clientVersion "14800|2.1.0" and the hardware, resolution and imei
		// keys.
		for (Map<String, String> request : requests.subList(posts, requests.size())) {
			if (request.get("param").contains("checkUpdate")) {
				device = request;
			}
		}
		assertNotNull(device);
		assertEquals("14800|2.1.0", device.get("clientVersion"));
		assertTrue(device.containsKey("hardware") && device.containsKey("resolution") && device.containsKey("imei"));
	}
}
