/*
 * Tests the action button and thumbnail on each search-result row against packages faked in
 * Robolectric's shadow PackageManager. install registers a package with a launcher activity.
 * results opens a result list, waits for loading to end and drains the started intents. row builds
 * a fresh row view, so each test reads only the intents and dialogs its clicks produce. The cases
 * cover jump targets for installed apps, a downloaded APK that installs and then opens, and the
 * screenshot browser.
 */
package com.cyroria.sou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.cyroria.sou.model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
	private SouApplication app;

	@Before
	public void setUp() {
		Host.server();
		app = (SouApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers the package together with a MAIN/LAUNCHER filter on packageName + ".MainActivity".
	 * Without the filter, the opening intents asserted later would not resolve to that class.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 1;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		android.content.ComponentName main = new android.content.ComponentName(packageName, packageName + ".MainActivity");
		android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		} catch (Exception e) {
			// Shadow errors become AssertionError so they fail the test instead of needing a
			// throws clause.
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits until the list has no footer views, then discards every intent started so far, such as
	 * the guide screen. Each later Host.nextStarted() then returns only what the test's own click
	 * started.
	 */
	private ActivitySearchResult results(String query) {
		ActivitySearchResult results = Robolectric.buildActivity(ActivitySearchResult.class,
				new Intent(app, ActivitySearchResult.class).putExtra("query", query)).setup().get();
		ListView list = (ListView) results.findViewById(R.id.result_list);
		assertTrue(Host.until(() -> list.getFooterViewsCount() == 0));
		while (Host.nextStarted() != null) {
		}
		return results;
	}

	private static View row(ActivitySearchResult results, int position) {
		// Passing a null convertView makes the adapter inflate a new row, so tags and listeners
		// reflect the item's current state.
		return results.adapter.getView(position, null, (ListView) results.findViewById(R.id.result_list));
	}

	@Test
	public void anInstalledAppWithJumpTargetsJumpsOrOffersThem() {
		install("com.example.kuaikan");
		install("com.example.feiji");
		ActivitySearchResult video = results("快看视频");
		row(video, 0).findViewById(R.id.product_btn).performClick();
		Intent jump = Host.nextStarted();
		// With the package installed and a single jump target, the click goes straight to the
		// browser activity, passing the target address in the "url" extra.
		assertEquals("com.android.browser.BrowserActivity", jump.getComponent().getClassName());
		assertEquals("http://www.appstore.example/detail/1004/share", jump.getStringExtra("url"));

		ActivitySearchResult game = results("飞机大战");
		// The tag pairs the row position 0 with the button state; the other states seen here are
		// "download" and "downloaded".
		assertEquals("0-searchjump", row(game, 0).findViewById(R.id.product_btn).getTag());
		row(game, 0).findViewById(R.id.product_btn).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// With two targets, the click opens a chooser dialog instead of jumping. Item 1 launches
		// the installed package's main activity.
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser).clickOnItem(1);
		assertEquals("com.example.feiji.MainActivity", Host.nextStarted().getComponent().getClassName());

		install("com.example.shoudian");
		ActivitySearchResult again = results("手电筒");
		row(again, 0).findViewById(R.id.product_btn).performClick();
		// This result offers no usable jump target, so the click only shows a toast.
		assertEquals("不可跳转", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadedApkInstallsAndAnInstalledOneOpens() {
		ActivitySearchResult results = results("输入法");
		row(results, 0).findViewById(R.id.product_btn).performClick();
		// Host.settle(400) and Host.runStartedService() run the download the click started. The
		// test then waits for downloadState 2 on the first row's item.
		Host.settle(400);
		Host.runStartedService();
		AppInfo pinyin = (AppInfo) results.adapter.getItem(0);
		assertTrue(Host.until(() -> pinyin.downloadState == 2));
		// a new list knows the file: installing it
		ActivitySearchResult later = results("输入法");
		// A list built after the download finds the file, so its row button switches to the
		// install action.
		assertEquals("0-downloaded", row(later, 0).findViewById(R.id.product_btn).getTag());
		row(later, 0).findViewById(R.id.product_btn).performClick();
		Intent installer = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		// The installer is an ACTION_VIEW intent whose data path is the item's apkPath.
		assertEquals(((AppInfo) later.adapter.getItem(0)).apkPath, installer.getData().getPath());
		// once installed, the detail page opens it
		install(pinyin.packageName);
		ActivityScrollDetail detail = Robolectric.buildActivity(ActivityScrollDetail.class,
				new Intent(app, ActivityScrollDetail.class).putExtra("app", pinyin)).setup().get();
		// The detail button sits inside the first child of the first child of pageView. Its tag
		// becomes "downloaded" once the package counts as installed, and a click then launches its
		// main activity.
		View button = ((android.view.ViewGroup) ((android.view.ViewGroup) detail.pageView.getChildAt(0)).getChildAt(0))
				.findViewById(R.id.detail_snapshot);
		assertTrue(Host.until(() -> "downloaded".equals(button.getTag())));
		button.performClick();
		Intent open = Host.nextStarted();
		assertEquals(pinyin.packageName + ".MainActivity", open.getComponent().getClassName());
	}

	@Test
	public void thumbnailOpensTheScreenshots() {
		ActivitySearchResult results = results("天气");
		row(results, 0).findViewById(R.id.product_thumbnail).performClick();
		Intent browse = Host.nextStarted();
		assertEquals(ActivitySnapshotBrowse.class.getName(), browse.getComponent().getClassName());
		// The full AppInfo travels to the screenshot browser as a Serializable extra.
		assertEquals("天气通", ((AppInfo) browse.getSerializableExtra("app")).name);
	}
}
