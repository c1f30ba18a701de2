/*
 * Robolectric tests of the download path. A click on a search row or on a detail's button queues a
 * download, and Host.runStartedService then runs DownloadService. Each test waits on the row's
 * tag, the item's downloadState and the installer intent left in the started-activity queue. Each
 * test calls Host.server first, so every request goes to the local stub server. The first test
 * compares that server's apk byte for byte with the file the installer is handed. The other tests
 * cover two rows polled at once, a missing apk, cancelling, the app's own update entry, the
 * broadcasts that restart the service, and the download warning screen.
 */
package com.cyroria.sou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyroria.sou.downloads.DownloadManagerHelper;
import com.cyroria.sou.downloads.DownloadService;
import com.cyroria.sou.downloads.DownloadsContract;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.widget.PageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The Robolectric application cast to the app's own class. It is taken again before each test.
	 */
	private SouApplication app;

	@Before
	public void setUp() {
		// Starts the stub server on first use and points the HTTP proxy properties at it. It must
		// run before any screen sends a request, or that request would miss the stub.
		Host.server();
		app = (SouApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Opens the results for a query and waits at most ten seconds until the list has no footer
	 * views, which this helper takes as the first page having arrived. A timeout fails here rather
	 * than in later row lookups.
	 */
	private ActivitySearchResult results(String query) {
		ActivitySearchResult results = Robolectric.buildActivity(ActivitySearchResult.class,
				new Intent(app, ActivitySearchResult.class).putExtra("query", query)).setup().get();
		ListView list = (ListView) results.findViewById(R.id.result_list);
		assertTrue(Host.until(() -> list.getFooterViewsCount() == 0));
		return results;
	}

	/**
	 * Builds the row's view afresh from the adapter, with no recycled view, so the button and its
	 * tag show the adapter's current state. For example, the tag is "0-downloaded" for row 0 after
	 * a finished download.
	 */
	private static View actionButton(ActivitySearchResult results, int row) {
		ListView list = (ListView) results.findViewById(R.id.result_list);
		return results.adapter.getView(row, null, list).findViewById(R.id.product_btn);
	}

	/**
	 * Drains the started-activity queue and returns the first ACTION_VIEW intent whose data has
	 * the file scheme, or null once the queue is empty. Intents before it are consumed, so a later
	 * call sees only later starts.
	 */
	private Intent installer() {
		Intent started;
		while ((started = Host.nextStarted()) != null) {
			if (Intent.ACTION_VIEW.equals(started.getAction()) && started.getData() != null
					&& "file".equals(started.getData().getScheme())) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void rowDownloadEndsWithTheApkOnDiskTheRowFinishedAndTheInstaller() throws Exception {
		ActivitySearchResult results = results("天气");
		AppInfo weather = (AppInfo) results.adapter.getItem(0);
		// The click only queues the download, and Host.settle lets the main looper handle it
		// before the tag is read.
		actionButton(results, 0).performClick();
		Host.settle(400);
		assertEquals("0-downloading", actionButton(results, 0).getTag());
		// The started service is not run unless the test runs it, so the queued start is handed to
		// one DownloadService instance here. Without this call the state never reaches 2 and until
		// returns false.
		Host.runStartedService();
		assertTrue(Host.until(() -> weather.downloadState == 2));
		assertEquals("0-downloaded", actionButton(results, 0).getTag());
		Intent install = installer();
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the installer points to must equal the stub server's apk byte for byte. This
		// shows the whole body was written to the path that is handed on.
		byte[] served = Files.readAllBytes(Paths.get("stubs/server/data/s/apk/2345/12345.apk"));
		assertTrue(java.util.Arrays.equals(served, Files.readAllBytes(Paths.get(install.getData().getPath()))));
	}

	@Test
	public void freshCardDetailDownloadEndsWithTheControlFinishedAndTheInstaller() throws Exception {
		ActivityFreshApps fresh = Robolectric.buildActivity(ActivityFreshApps.class,
				new Intent(app, ActivityFreshApps.class).putExtra("fromPage", "main")).setup().get();
		// The cards are children of the page view's first child. They appear only after the
		// fresh-apps reply, hence the wait.
		ViewGroup cards = (ViewGroup) ((PageView) fresh.findViewById(R.id.fresh_app_page)).getChildAt(0);
		assertTrue(Host.until(() -> cards.getChildCount() > 0));
		// Drops one queued start, so the next nextStarted returns the detail opened by the card
		// click.
		Host.nextStarted();
		cards.getChildAt(0).findViewById(R.id.layout_app_summary).performClick();
		// Host.open builds whatever activity class the intent's component names, here the detail
		// screen.
		ActivityScrollDetail detail = Host.open(Host.nextStarted());
		View button = ((ViewGroup) ((ViewGroup) detail.pageView.getChildAt(0)).getChildAt(0))
				.findViewById(R.id.detail_snapshot);
		// Waits for the "download" tag before clicking, so the click acts on the state that must
		// then turn into "downloaded".
		assertTrue(Host.until(() -> "download".equals(button.getTag())));
		button.performClick();
		Host.settle(400);
		Host.runStartedService();
		assertTrue(Host.until(() -> "downloaded".equals(button.getTag())));
		assertNotNull(installer());
		// a card gives no address: until the detail's reply brings one, the apk host's is used, over TLS
		AppInfo bare = new AppInfo();
		bare.id = 1009;
		// openHeld keeps the detail's own requests from going out, so the adapter still holds the
		// address built from the id alone. Id 1009 gives both the folder and the file name,
		// 1009/1009.apk.
		ActivityScrollDetail waiting = Host.openHeld(ActivityScrollDetail.class, new Intent().putExtra("app", bare));
		assertEquals("https://res.appstore.example/s/apk/1009/1009.apk", ((AppInfo) waiting.adapter.getItem(0)).downloadUrl);
	}

	/** Polls row 0, whose download is not there, and row 1, whose download has started. */
	private static void pollTwoRows(Handler handler) {
		// Both messages use the same what and the same delay, and carry row 0 or row 1 as obj.
		// Both sit in the queue together.
		handler.sendMessageDelayed(Message.obtain(handler, 211, 0), 300);
		handler.sendMessageDelayed(Message.obtain(handler, 211, 1), 300);
	}

	@Test
	public void aRowPolledAgainLeavesTheOtherRowsPollQueued() {
		ActivitySearchResult results = results("游戏");
		AppInfo second = (AppInfo) results.adapter.getItem(1);
		// Only row 1's download is started, so row 0's poll looks for a download that is not
		// there.
		DownloadManagerHelper.getInstance(app).startDownload(second.downloadUrl, second.id, second.packageName, second.name);
		pollTwoRows(results.uiHandler);
		// The state of row 1 must change within three seconds, so row 1's poll still has to run
		// after row 0's.
		assertTrue(Host.until(() -> second.downloadState == 1, 3000));

		// The same check repeats on the subcategory screen. There, item 1 and the handler field
		// take the place of the search row and uiHandler.
		ActivitySubCategory sub = Robolectric.buildActivity(ActivitySubCategory.class,
				new Intent(app, ActivitySubCategory.class).putExtra("categoryId", 33)).setup().get();
		assertTrue(Host.until(() -> sub.items != null));
		AppInfo featured = (AppInfo) sub.items.get(1);
		DownloadManagerHelper.getInstance(app).startDownload(featured.downloadUrl, featured.id, featured.packageName, featured.name);
		pollTwoRows(sub.handler);
		assertTrue(Host.until(() -> featured.downloadState == 1, 3000));
	}

	@Test
	public void aMissingApkShowsTheError() {
		ActivitySearchResult results = results("音乐");
		AppInfo music = (AppInfo) results.adapter.getItem(0);
		// Points the item at an apk path that the test expects the stub server to lack.
		music.downloadUrl = "http://res.appstore.example/s/apk/none/0.apk";
		actionButton(results, 0).performClick();
		Host.settle(400);
		Host.runStartedService();
		// The failure must show the error toast and bring the row's tag back to "0-download", and
		// it must start no installer.
		assertTrue(Host.until(() -> app.getString(R.string.downlod_error_msg).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Host.until(() -> "0-download".equals(actionButton(results, 0).getTag())));
		assertNull(installer());
	}

	@Test
	public void cancelRemovesTheDownload() {
		ActivitySearchResult results = results("数独");
		actionButton(results, 0).performClick();
		Host.settle(400);
		// A second click on the same row cancels. The service never runs in this test, so only the
		// queued entry is affected.
		actionButton(results, 0).performClick();
		Host.settle(100);
		assertEquals("0-download", actionButton(results, 0).getTag());
		AppInfo sudoku = (AppInfo) results.adapter.getItem(0);
		// A null uri shows the entry left the downloads provider, not just that the button
		// changed.
		assertNull(DownloadManagerHelper.getInstance(app).getDownloadUri(sudoku.id));
	}

	@Test
	public void theUpdateDownloadsItselfAndItsEntryGoesWhenInstalled() throws Exception {
		// The main screen's update dialog appears, and its positive button queues the app's own
		// download, which is looked up below by id 1.
		Robolectric.buildActivity(ActivityMainNative.class,
				new Intent(app, ActivityMainNative.class).setAction("android.intent.action.View")).setup().get();
		assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(100);
		Host.runStartedService();
		Uri entry = DownloadManagerHelper.getInstance(app).getDownloadUri(1);
		assertTrue(Host.until(() -> installer() != null));
		// Reads the provider row itself. Status 200 and a non-empty file at _data show the
		// download finished on disk.
		Cursor c = app.getContentResolver().query(entry, new String[] { "_data", "status" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(200, c.getInt(1));
		assertTrue(new File(c.getString(0)).length() > 0);
		c.close();
		// A package-added broadcast for the app's own package must remove the update's entry, and
		// the settle lets the receiver run.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
		Host.settle(100);
		assertNull(DownloadManagerHelper.getInstance(app).getDownloadUri(1));
	}

	@Test
	public void connectivityAndRetryBroadcastsRestartTheService() {
		// Empties the started-service queue, so the assertion below sees only what the broadcast
		// started.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The connected wifi info travels in the broadcast's networkInfo extra.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("networkInfo", connected));
		Host.settle(50);
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		app.sendBroadcast(new Intent("android.intent.action.DOWNLOAD_WAKEUP"));
		Host.settle(50);
		Intent restarted = null;
		Intent next;
		// Keeps the last start in the queue, so earlier entries do not decide the assertion.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			restarted = next;
		}
		assertEquals(DownloadService.class.getName(), restarted.getComponent().getClassName());
	}

	@Test
	public void downloadWarningClosesOnOk() {
		// isFinishing turns true as soon as the activity calls finish, without driving the
		// lifecycle further.
		ActivityWarningDownload warning = Robolectric.buildActivity(ActivityWarningDownload.class).setup().get();
		warning.findViewById(R.id.ok).performClick();
		assertTrue(warning.isFinishing());
	}
}
