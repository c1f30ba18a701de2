package com.cyroria.sou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private SouApplication app;

	@Before
	public void setUp() {
		Host.server();
		app = (SouApplication) RuntimeEnvironment.getApplication();
		com.baidu.location.m.code = 61;
	}

	@After
	public void tearDown() {
		com.baidu.location.m.code = 61;
	}

	private ActivitySplash launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
	}

	@Test
	public void launchShowsPromoFramesAndSavedLogoThenMainOnce() throws Exception {
		Bitmap logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/customer_logo.png")) {
			logo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ActivitySplash splash = launch();
		ImageView slogan = (ImageView) splash.findViewById(R.id.slogan);
		assertEquals(R.drawable.promote1, shadowOf(slogan.getDrawable()).getCreatedFromResId());
		assertNotNull("the saved logo is the background", app.getBackground());
		assertTrue("back is blocked", splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Host.settle(3000);
		for (int n = 0; n < 5; n++) {
			ImageView frame = (ImageView) splash.findViewById(R.id.splash_dot_1 + n);
			assertEquals(R.drawable.splash_dot_lit, shadowOf(frame.getDrawable()).getCreatedFromResId());
		}
		Intent main = Host.nextStarted();
		assertEquals(ActivityMainNative.class.getName(), main.getComponent().getClassName());
		assertNull("the main screen opens once", Host.nextStarted());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void secondLaunchShowsNextPromo() {
		app.incrementShowedCount();
		ActivitySplash splash = launch();
		ImageView slogan = (ImageView) splash.findViewById(R.id.slogan);
		assertEquals(R.drawable.promote2, shadowOf(slogan.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void networkFixAsksTheUserSendsTheAddressAndSetsTheNoticeLogo() {
		com.baidu.location.m.code = 161;
		int addresses = Host.server().received("setAddress").size();
		launch();
		assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		Host.settle(3000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNull("the dialog holds the splash", Host.nextStarted());
		assertTrue(Host.until(() -> app.getLogo() != null));
		String address = Host.server().received("setAddress").get(addresses);
		assertTrue(address, address.contains("latitude") && address.contains("北京市"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(100);
		assertEquals(ActivityMainNative.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertNull(Host.nextStarted());
	}

	@Test
	public void backOnTheLocationQuestionStillOpensTheMainScreen() {
		com.baidu.location.m.code = 161;
		launch();
		assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		Host.settle(100);
		assertEquals(ActivityMainNative.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void wifiPreloadsTheMainScreenPages() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(app.isHistoryEmpty());
		launch();
		assertTrue(app.isSearched());
		assertTrue(Host.until(() -> !app.isHistoryEmpty()));
		assertFalse(app.navigateHistory(null, true).isEmpty());
		assertTrue(Host.until(() -> app.getQuery() != null));
		TextView box = (TextView) Host.main().findViewById(R.id.search_box);
		assertEquals("the server's hint", "试试搜：微聊", String.valueOf(box.getHint()));
	}
}
