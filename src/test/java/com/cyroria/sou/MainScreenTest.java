/*
 * Robolectric tests of the main screen: tiles built from the items the server returns, paging by
 * swipe, rotation, the logo hint and long press, the guide count, the update dialog, starting
 * offline, shaking, voice and text search, the category buttons, leaving on two back presses, and
 * the menu. Most tests open the screen through main, which calls Host.main and drops the first
 * activity the screen starts. They then wait on fields such as items and loaded and read views by
 * position. They also check what the shadows recorded of started activities, stopped services,
 * dialogs and toasts.
 */
package com.cyroria.sou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroria.sou.downloads.DownloadsContract;
import com.cyroria.sou.provider.SearchHistoryProvider;
import com.cyroria.sou.util.PrefUtil;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private SouApplication app;

	@Before
	public void setUp() {
		Host.server();
		app = (SouApplication) RuntimeEnvironment.getApplication();
	}

	/** The main screen, past its guide. */
	private ActivityMainNative main() {
		// Host.main initialises AppUtils with the application before building the screen. The
		// nextStarted call then discards the first started activity, so later checks see only what
		// the test itself causes.
		ActivityMainNative main = Host.main();
		Host.nextStarted();
		return main;
	}

	/**
	 * A page is a vertical layout of rows, and each row is a layout of cells. row and col pick the
	 * cell, and id names the TextView read in it.
	 */
	private static String tileText(LinearLayout page, int row, int col, int id) {
		View cell = ((LinearLayout) page.getChildAt(row)).getChildAt(col);
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tilesFromTheLauncherFillThePagesAndSwipingMovesThroughHistory() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(ActivitySplash.class, launch).setup();
		// The one-element array lets the lambda keep the intent it polled, since a lambda cannot
		// assign a local.
		Intent[] started = new Intent[1];
		assertTrue(Host.until(() -> (started[0] = Host.nextStarted()) != null));
		ActivityMainNative main = Host.open(started[0]);
		assertTrue(Host.until(() -> main.items != null));
		LinearLayout page = (LinearLayout) main.viewSwitcher.getCurrentView();
		// Items are semicolon-separated strings. Field 2 of item 0 must show at row 1, col 0 as
		// the emotion name. Fields 1 and 4 of item 1 must show at row 0, col 0 as the package name
		// and as the use count with 次 appended.
		String emotion = main.items.get(0).split(";")[2];
		assertEquals(emotion, tileText(page, 1, 0, R.id.emotion_name));
		assertEquals(main.items.get(1).split(";")[1], tileText(page, 0, 0, R.id.package_name));
		assertEquals(main.items.get(1).split(";")[4] + "次", tileText(page, 0, 0, R.id.use_count));
		// The icon arrives later than the text, so the test waits for a BitmapDrawable.
		ImageView icon = (ImageView) ((LinearLayout) page.getChildAt(0)).getChildAt(0).findViewById(R.id.item_image);
		assertTrue(Host.until(() -> icon.getDrawable() instanceof BitmapDrawable));
		// at the default screen size the tile shows whole, down to its use count
		View cell = ((LinearLayout) page.getChildAt(0)).getChildAt(0);
		View useCount = cell.findViewById(R.id.use_count);
		assertTrue(useCount.getHeight() > 0 && useCount.getBottom() <= cell.getHeight() - cell.getPaddingBottom());
		// the last page asks for more, and a swipe shows the next page of the history
		ArrayList<String> first = main.items;
		// navigateHistory must return a list other than first once the next page has come in, so
		// the swipe below has data.
		assertTrue(Host.until(() -> app.navigateHistory(first, true) != first));
		// switchView(true) must put a different layout in front, and its emotion name must come
		// from the new items and differ from the first page's.
		main.viewSwitcher.switchView(true);
		assertTrue(Host.until(() -> main.items != first));
		LinearLayout next = (LinearLayout) main.viewSwitcher.getCurrentView();
		assertNotSame(page, next);
		assertEquals(main.items.get(0).split(";")[2], tileText(next, 1, 0, R.id.emotion_name));
		assertFalse(emotion.equals(tileText(next, 1, 0, R.id.emotion_name)));
	}

	@Test
	public void aRotatedMainScreenKeepsItsTiles() {
		Intent intent = new Intent(app, ActivityMainNative.class).setAction("android.intent.action.View");
		ActivityController<ActivityMainNative> controller = Robolectric.buildActivity(ActivityMainNative.class, intent).setup();
		assertTrue(Host.until(() -> controller.get().items != null));
		// Landscape plus configurationChange recreates the activity, and controller.get then
		// returns the new instance, whose first tile must not be empty.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		Host.settle(500);
		LinearLayout page = (LinearLayout) controller.get().viewSwitcher.getCurrentView();
		assertFalse(tileText(page, 0, 0, R.id.package_name).isEmpty());
	}

	@Test
	public void logoBackgroundHintAndLongPress() {
		ActivityMainNative main = main();
		BitmapDrawable logo = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// setLogo must end up as the logo layout's background, and setBackground as the logo
		// image's drawable.
		app.setLogo(logo);
		assertEquals(logo, main.findViewById(R.id.logo_layout).getBackground());
		app.setBackground(logo);
		assertEquals(logo, main.logoImage.getDrawable());
		View hint = main.findViewById(R.id.logo_hint);
		// Runs 5.2 seconds of looper time so the delayed hint can show.
		Host.settle(5200);
		assertEquals(View.VISIBLE, hint.getVisibility());
		main.onLongClick(main.logoImage);
		assertEquals(View.GONE, hint.getVisibility());
		// The long click hides the hint and starts the logo picker.
		assertEquals(ActivityChangeLogo.class.getName(), Host.nextStarted().getComponent().getClassName());
		// once only
		Host.nextStarted();
		// A second screen, given the same 5.2 seconds, must keep the hint hidden.
		ActivityMainNative again = main();
		Host.settle(5200);
		assertEquals(View.GONE, again.findViewById(R.id.logo_hint).getVisibility());
	}

	@Test
	public void guideShowsAtMostThreeTimesForShakeAndForTouch() {
		ActivityMainNative main = Host.main();
		int guides = 0;
		// Eight loads, each draining the started queue first. Six guides in all, with both
		// counters at 3, means each of the two guides stopped after three showings.
		for (int i = 0; i < 8; i++) {
			Intent started;
			while ((started = Host.nextStarted()) != null) {
				if (ActivityGuide.class.getName().equals(started.getComponent().getClassName())) {
					guides++;
				}
			}
			main.loadContent();
		}
		assertEquals(6, guides);
		assertEquals(3, PrefUtil.getInt(app, "shake_show_times"));
		assertEquals(3, PrefUtil.getInt(app, "touch_show_times"));
	}

	@Test
	public void newerVersionOffersTheUpdateAndItsDownload() {
		int checks = Host.server().received("checkUpdate").size();
		main();
		assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertTrue(Host.server().received("checkUpdate").size() > checks);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView text = (TextView) dialog.findViewById(R.id.page_text);
		assertFalse(text.getText().toString().isEmpty());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(100);
		// The positive button must queue the update in the downloads provider under app_id 1, with
		// a uri ending in ".apk".
		Cursor c = app.getContentResolver().query(DownloadsContract.contentUri, new String[] { "uri" }, "app_id=?",
				new String[] { "1" }, null);
		assertTrue(c.moveToFirst());
		assertTrue(c.getString(0), c.getString(0).endsWith(".apk"));
		c.close();
	}

	@Test
	public void withoutNetworkTheDialogShowsAndTheContentLoadsOnceItIsBack() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the screen must not load and must show the no-network dialog.
		// Restoring the network and sending CONNECTIVITY_ACTION must make it load and fill items.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityMainNative main = main();
		assertFalse(main.loaded);
		assertEquals(app.getString(R.string.network_res_not_available),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.settle(100);
		assertTrue(main.loaded);
		assertTrue(Host.until(() -> main.items != null));
	}

	@Test
	public void shakePlaysMusicThenTheSoundAndSwitchesThePage() {
		ActivityMainNative main = main();
		assertTrue(Host.until(() -> main.items != null));
		View page = main.viewSwitcher.getCurrentView();
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// x readings of 2, 12.5 and 12.6 with gravity on z. Background music must already play
		// after 12.5. After 12.6 the shake sound plays, the page changes and shake_show_times
		// reads 4.
		float[] readings = { 2f, 12.5f, 12.6f };
		for (float x : readings) {
			main.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(new float[] { x, 0f, 9.8f }).setTimestamp(1).build());
			if (x == 12.5f) {
				assertTrue("music plays while shaking", isPlaying(main, "backgroundMusic"));
			}
		}
		assertTrue(isPlaying(main, "shakeSound"));
		assertEquals(4, PrefUtil.getInt(app, "shake_show_times"));
		assertNotSame(page, main.viewSwitcher.getCurrentView());
	}

	private static boolean isPlaying(ActivityMainNative main, String field) {
		try {
			// Reads a private MediaPlayer field by reflection. A missing or unreadable field fails
			// as an AssertionError instead of a checked exception. Playback can start because
			// Host.server gives every media source a 200 ms duration.
			java.lang.reflect.Field f = ActivityMainNative.class.getDeclaredField(field);
			f.setAccessible(true);
			return ((android.media.MediaPlayer) f.get(main)).isPlaying();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void voiceSearchOpensTheResultsOrTellsThereIsNoRecognizer() {
		ActivityMainNative main = main();
		main.findViewById(R.id.voice_button).performClick();
		// With no recognizer to resolve, the click only shows a toast. Once a ResolveInfo is
		// registered for ACTION_RECOGNIZE_SPEECH, the same click starts it for a result.
		assertEquals(app.getString(R.string.no_voice_component), ShadowToast.getTextOfLatestToast());
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new android.content.pm.ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.voice";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		main.findViewById(R.id.voice_button).performClick();
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		ArrayList<String> heard = new ArrayList<String>();
		heard.add("天气");
		// Returning one heard phrase must open the results with that phrase as query and
		// "voiceSearch" as wordType.
		shadowOf(main).receiveResult(asked, android.app.Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		Intent results = Host.nextStarted();
		assertEquals(ActivitySearchResult.class.getName(), results.getComponent().getClassName());
		assertEquals("天气", results.getStringExtra("query"));
		assertEquals("voiceSearch", results.getStringExtra("wordType"));
	}

	@Test
	public void searchBoxAndSearchIntentOpenTheSearchDialog() {
		ActivityMainNative main = main();
		main.findViewById(R.id.search_box).performClick();
		// Clicking the search box must hide both the box and the logo.
		assertEquals(View.GONE, main.findViewById(R.id.search_box).getVisibility());
		assertEquals(View.GONE, main.logoImage.getVisibility());
		ActivityMainNative fromWidget = Robolectric.buildActivity(ActivityMainNative.class,
				new Intent(app, ActivityMainNative.class).setAction(Intent.ACTION_SEARCH)).setup().get();
		assertEquals(View.GONE, fromWidget.findViewById(R.id.voice_button).getVisibility());
		// an explicit intent without an action opens the screen, and a later one leaves it as it is
		ActivityMainNative plain = Robolectric.buildActivity(ActivityMainNative.class,
				new Intent(app, ActivityMainNative.class)).setup().get();
		plain.onNewIntent(new Intent(app, ActivityMainNative.class));
		assertEquals(View.VISIBLE, plain.findViewById(R.id.search_box).getVisibility());
	}

	@Test
	public void freshAndCategoryButtonsOpenTheirLists() {
		ActivityMainNative main = main();
		main.findViewById(R.id.fresh_button).performClick();
		assertEquals(ActivityFreshApps.class.getName(), Host.nextStarted().getComponent().getClassName());
		int[] buttons = { R.id.category_button1, R.id.category_button2, R.id.category_button3 };
		// The three buttons map, in order, to category ids 30, 40 and 60, with their hint strings
		// as names.
		int[] ids = { 30, 40, 60 };
		int[] names = { R.string.category_hint1, R.string.category_hint2, R.string.category_hint3 };
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent list = Host.nextStarted();
			assertEquals(ActivityCategoryList.class.getName(), list.getComponent().getClassName());
			assertEquals(ids[i], list.getIntExtra("categoryId", -1));
			assertEquals(app.getString(names[i]), list.getStringExtra("categoryName"));
		}
	}

	@Test
	public void backTwiceHintsThenStopsTheServicesAndExits() {
		ActivityMainNative main = main();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows the hint toast. The second is consumed
		// too, and after it both the download and log services must have been stopped.
		assertTrue(main.dispatchKeyEvent(back));
		assertEquals(app.getString(R.string.back_pressed_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(main.dispatchKeyEvent(back));
		Host.settle(500);
		ArrayList<String> stopped = new ArrayList<String>();
		Intent service;
		while ((service = shadowOf(app).getNextStoppedService()) != null) {
			stopped.add(service.getComponent().getClassName());
		}
		assertTrue(stopped.toString(), stopped.contains("com.cyroria.sou.downloads.DownloadService"));
		assertTrue(stopped.toString(), stopped.contains("com.cyroria.sou.log.LogService"));
	}

	@Test
	public void menuAboutClearHistoryAndFeedback() {
		ActivityMainNative main = main();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		Intent about = Host.nextStarted();
		// The about intent is built into an activity directly. Its version text must equal
		// app_version formatted with "2.1.0", and its finish button must close it.
		ActivityMenuAbout aboutScreen = Robolectric.buildActivity(ActivityMenuAbout.class, about).setup().get();
		assertEquals(app.getString(R.string.app_version, "2.1.0"),
				((TextView) aboutScreen.findViewById(R.id.textview_version)).getText().toString());
		aboutScreen.findViewById(R.id.button_finish).performClick();
		assertTrue(aboutScreen.isFinishing());

		ContentValues values = new ContentValues();
		values.put("keyword", "天气");
		values.put("timestamp", 1L);
		// Inserts one history row so the clear item has something to delete. Afterwards the
		// provider must return zero rows and the clear message must show.
		app.getContentResolver().insert(SearchHistoryProvider.CONTENT_URI, values);
		shadowOf(main).clickMenuItem(R.id.menu_manage_query_history);
		Cursor c = app.getContentResolver().query(SearchHistoryProvider.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		assertEquals(app.getString(R.string.clear_history_message), ShadowToast.getTextOfLatestToast());

		// Reads the value before and after, and the assertion expects the feedback item to raise
		// it by exactly one.
		int opened = com.dramenia.e.opened;
		shadowOf(main).clickMenuItem(R.id.menu_feedback);
		assertEquals(opened + 1, com.dramenia.e.opened);
	}
}
