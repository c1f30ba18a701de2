/*
 * Robolectric tests that open the browse screens with intents and check what they show and start:
 * the category list and its kept daily reply, sub-categories with featured rows, fresh app cards
 * and their clicks, detail pages paged in a PageView, the native detail and the screenshot
 * browser. Some tests hand replies straight to an activity's or page's handleMessage to reach
 * error and late-reply cases, and request counts are read from Host.server().received before and
 * after an action.
 */
package com.cyroria.sou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroria.sou.model.AppEntry;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.model.AppItem;
import com.cyroria.sou.request.RequestTask;
import com.cyroria.sou.ui.FreshAppView;
import com.cyroria.sou.util.DateFormatter;
import com.cyroria.sou.util.DrawableCache;
import com.cyroria.sou.util.PrefUtil;
import com.cyroria.sou.widget.PageView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	private SouApplication app;

	/**
	 * Host.server() is called before every test, and the running application is kept as app for
	 * preferences, strings and the results it holds.
	 */
	@Before
	public void setUp() {
		Host.server();
		app = (SouApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Sets the intent's class to type, which changes the intent passed in, and runs the activity
	 * through Robolectric's setup, so it is created, started and resumed before the test reads it.
	 */
	private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/**
	 * PageView's only direct child is the LinearLayout holding its pages, so index counts pages;
	 * past the last page getChildAt gives null.
	 */
	private static View page(PageView pages, int index) {
		return ((ViewGroup) pages.getChildAt(0)).getChildAt(index);
	}

	/**
	 * Fails with an exception when id is not found under root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Opening category 30 lists three sub-categories, loads the first one's icon, writes the reply
	 * to categoryAppCache and sets today's flag; a second open that day sends no new request.
	 */
	@Test
	public void categoryListShowsSubCategoriesWithIconsAndKeepsTheDaysReply() {
		new File(AppConstants.cacheRoot).mkdirs(); // as the splash does
		// Deleting the kept reply makes the first open below ask the server.
		new File(AppConstants.categoryAppCache).delete();
		// categoriesById requests seen so far; the count is compared after both opens.
		int asked = Host.server().received("categoriesById").size();
		ActivityCategoryList list = open(ActivityCategoryList.class,
				new Intent().putExtra("categoryId", 30).putExtra("categoryName", "应用"));
		assertTrue(Host.until(() -> list.adapter != null));
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.adapter.getCount(); i++) {
			names.add(list.adapter.getItem(i).name);
		}
		assertEquals("[社交通讯, 影音播放, 实用工具]", names.toString());
		ListView rows = (ListView) list.findViewById(R.id.category_list);
		View row = list.adapter.getView(0, null, rows);
		assertEquals("社交通讯", text(row, R.id.category_title));
		assertTrue(Host.until(() -> DrawableCache.get("category_icon_31").thumbnail != null));
		assertTrue(Host.until(() -> new File(AppConstants.categoryAppCache).exists()));
		// The flag key is today's yyyy-MM-dd text followed by _30_requested.
		String today = DateFormatter.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
		assertTrue(PrefUtil.getBoolean(app, today + "_30_requested", false));
		// the same day the list comes from the kept reply
		ActivityCategoryList again = open(ActivityCategoryList.class, new Intent().putExtra("categoryId", 30));
		assertTrue(Host.until(() -> again.adapter != null));
		assertEquals(3, again.adapter.getCount());
		// One more than before the first open: the first open asked once and the second read the
		// kept reply.
		assertEquals(asked + 1, Host.server().received("categoriesById").size());
		// nothing under a category shows the empty view, an unreadable reply the error; the next
		// category shows neither
		ActivityCategoryList leaf = open(ActivityCategoryList.class, new Intent().putExtra("categoryId", 331));
		View empty = leaf.findViewById(R.id.emptyView);
		View error = leaf.findViewById(R.id.networkErrorView);
		assertTrue(Host.until(() -> empty.getVisibility() == View.VISIBLE));
		// The reply goes to handleMessage directly, so the error view is checked without waiting.
		leaf.handleMessage(Host.reply(602, "<html>"));
		assertEquals(View.VISIBLE, error.getVisibility());
		// onNewIntent reuses the same activity for category 40, which must hide both the error and
		// the empty view once its rows arrive.
		leaf.onNewIntent(new Intent().putExtra("categoryId", 40));
		assertTrue(Host.until(() -> leaf.adapter.getCount() > 0));
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());
	}

	/**
	 * A flag set for yesterday, with the same key shape as the daily flag, must read false after
	 * Host.main().
	 */
	@Test
	public void yesterdaysCategoryFlagsAreClearedByTheMainScreen() {
		java.util.Calendar yesterday = java.util.Calendar.getInstance();
		yesterday.add(java.util.Calendar.DATE, -1);
		String key = DateFormatter.formatDate(yesterday.getTime(), "yyyy-MM-dd") + "_40_requested";
		PrefUtil.putBoolean(app, key, true);
		Host.main();
		assertTrue(Host.until(() -> !PrefUtil.getBoolean(app, key, false)));
	}

	/**
	 * Row 0 is a leaf and opens ActivitySearchResult with categoryId 31 and the parent name from
	 * categoryName; row 2 has children and opens ActivitySubCategory, whose featured apps sit as
	 * list headers above the sub-category rows.
	 */
	@Test
	public void pickingALeafOpensItsResultsAndABranchItsSubCategories() throws Exception {
		ActivityCategoryList list = open(ActivityCategoryList.class,
				new Intent().putExtra("categoryId", 30).putExtra("categoryName", "应用"));
		assertTrue(Host.until(() -> list.adapter != null));
		ListView rows = (ListView) list.findViewById(R.id.category_list);
		shadowOf(rows).performItemClick(0);
		Intent leaf = Host.nextStarted();
		assertEquals(ActivitySearchResult.class.getName(), leaf.getComponent().getClassName());
		assertEquals(31, leaf.getIntExtra("categoryId", -1));
		assertEquals("应用", leaf.getStringExtra("parentCategory"));
		shadowOf(rows).performItemClick(2);
		Intent branch = Host.nextStarted();
		assertEquals(ActivitySubCategory.class.getName(), branch.getComponent().getClassName());

		ActivitySubCategory sub = Host.open(branch);
		ListView subRows = (ListView) sub.findViewById(R.id.list);
		assertTrue(Host.until(() -> subRows.getHeaderViewsCount() > 0));
		// One header per featured item in sub.items.
		assertEquals(sub.items.size(), subRows.getHeaderViewsCount());
		View featured = subRows.getAdapter().getView(0, null, subRows);
		assertEquals(((AppInfo) sub.items.get(0)).name, text(featured, R.id.title));
		assertEquals(Formatter.formatFileSize(app, ((AppInfo) sub.items.get(0)).size), text(featured, R.id.summary));
		assertEquals("0-download", featured.findViewById(R.id.container_layout).getTag());
		ImageView thumbnail = (ImageView) featured.findViewById(R.id.thumbnail);
		assertTrue(Host.until(() -> thumbnail.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
		// Adapter positions count headers first, so position items.size() is the first
		// sub-category row.
		AppEntry first = (AppEntry) subRows.getAdapter().getItem(sub.items.size());
		assertEquals("系统工具", first.name);
		TextView breadcrumb = (TextView) sub.findViewById(R.id.breadcrumb);
		assertEquals(View.VISIBLE, breadcrumb.getVisibility());
		assertEquals("应用 > 实用工具", breadcrumb.getText().toString());
		// another category in the same screen replaces the featured rows
		ArrayList before = sub.items;
		sub.onNewIntent(new Intent().putExtra("categoryId", 40));
		assertTrue(Host.until(() -> sub.items != null && sub.items != before));
		assertEquals(sub.items.size(), subRows.getHeaderViewsCount());
		assertEquals(((AppInfo) sub.items.get(0)).name, text(subRows.getAdapter().getView(0, null, subRows), R.id.title));
	}

	/**
	 * The fresh app screen opens on card 0, fetches a second batch when scrolled to its end and
	 * then sets noMoreData; the card's summary, snapshot and expand controls act as their
	 * listeners do.
	 */
	@Test
	public void freshAppsShowCardsLoadMoreAndTheirControlsWork() {
		ActivityFreshApps fresh = open(ActivityFreshApps.class, new Intent().putExtra("fromPage", "main"));
		PageView pages = (PageView) fresh.findViewById(R.id.fresh_app_page);
		assertTrue(Host.until(() -> fresh.appAdapter != null && page(pages, 0) != null
				&& text(page(pages, 0), R.id.tv_blog_title).length() > 0));
		View card = page(pages, 0);
		assertEquals("消消乐", text(card, R.id.tv_blog_title));
		assertEquals(app.getString(R.string.app_item_version, "2.8.8"), text(card, R.id.tv_version));
		TextView intro = (TextView) card.findViewById(R.id.tv_intro);
		assertTrue(intro.getText().toString().contains("消消乐"));
		ImageView icon = (ImageView) card.findViewById(R.id.fresh_app_icon);
		assertTrue(Host.until(() -> icon.getDrawable() != null));
		// near the end, the next page
		assertEquals(10, fresh.appAdapter.getCount());
		// Scrolling by the whole strip's width lands on the far end, since HorizontalScrollView
		// clamps scrollTo; the count then goes from 10 to 15 and noMoreData is set.
		pages.scrollTo(pages.getChildAt(0).getWidth(), 0);
		assertTrue(Host.until(() -> fresh.appAdapter.getCount() == 15));
		assertTrue(fresh.noMoreData);
		// the controls
		Host.nextStarted();
		ClickableSpan[] link = ((Spanned) intro.getText()).getSpans(0, intro.length(), ClickableSpan.class);
		link[0].onClick(intro);
		assertEquals("消消乐", ((AppInfo) Host.nextStarted().getSerializableExtra("app")).name);
		card.findViewById(R.id.layout_app_summary).performClick();
		assertEquals(ActivityScrollDetail.class.getName(), Host.nextStarted().getComponent().getClassName());
		card.findViewById(R.id.snapshot).performClick();
		assertEquals(ActivitySnapshotBrowse.class.getName(), Host.nextStarted().getComponent().getClassName());
		// ExpandClickListener goes to Integer.MAX_VALUE only from exactly 3 lines, so this also
		// shows the intro started folded at 3.
		card.findViewById(R.id.iv_expand).performClick();
		assertEquals(Integer.MAX_VALUE, intro.getMaxLines());
		// an intro without the name mark shows as it is
		AppItem plain = new AppItem();
		plain.description = "只有简介";
		((FreshAppView) card.getTag()).showApp(plain);
		assertEquals("只有简介", intro.getText().toString());
		// a first reply that cannot be read shows the empty view alone
		ActivityFreshApps none = Host.openHeld(ActivityFreshApps.class, new Intent());
		none.handleMessage(Host.reply(401, "<html>"));
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty_view).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.layout_loading).getVisibility());
	}

	/**
	 * Tapping result row 1 opens ActivityScrollDetail on page 1 with that app's name, description
	 * and author and no waiting view left over; fed screenshot replies leave no recycled bitmap
	 * shown; the end asks for results from start 4, and back hands four results to the
	 * application.
	 */
	@Test
	public void detailPagesSwipeThroughTheResultListAndLoadMore() throws Exception {
		ActivitySearchResult results = open(ActivitySearchResult.class, new Intent().putExtra("query", "游戏"));
		ListView list = (ListView) results.findViewById(R.id.result_list);
		// The result list counts as loaded once no footer is left.
		assertTrue(Host.until(() -> list.getFooterViewsCount() == 0));
		Host.nextStarted();
		// Search requests so far; the next one recorded is the detail screen's request for more.
		int asked = Host.server().received("searchResult").size();
		shadowOf(list).performItemClick(1);
		ActivityScrollDetail detail = Host.open(Host.nextStarted());
		PageView pages = (PageView) detail.findViewById(R.id.page_view);
		assertTrue(Host.until(() -> detail.adapter != null && page(pages, 1) != null));
		View shown = page(pages, 1);
		assertTrue(Host.until(() -> text(shown, R.id.detail_app_name).length() > 0));
		AppInfo tapped = (AppInfo) results.adapter.getItem(1);
		assertEquals(tapped.name, text(shown, R.id.detail_app_name));
		assertTrue(Host.until(() -> text(shown, R.id.detail_description).length() > 0));
		assertEquals(app.getString(R.string.app_item_author, "开心游戏"), text(shown, R.id.detail_author));
		ViewGroup waiting = (ViewGroup) detail.findViewById(R.id.empty_view);
		for (int i = 0; i < waiting.getChildCount(); i++) {
			assertFalse("nothing stays over the page", waiting.getChildAt(i).getVisibility() == View.VISIBLE);
		}
		assertTrue(Host.until(() -> "left".equals(shown.findViewById(R.id.image_screen_left).getTag())));
		// one screenshot fills both slots; the next item's first image leaves no recycled one shown
		Handler pageHandler = ReflectionHelpers.getField(shown.getTag(), "handler");
		ByteBuffer png = ByteBuffer.wrap(Files.readAllBytes(Paths.get("stubs/server/data/s/snap/1001/1.png")));
		String snap = "\"http://res.appicons.example/s/snap/1001/1.png\"";
		// Two rounds of a snapshot list reply and its image: first one URL, then the same URL
		// twice, each followed by the same PNG bytes.
		Object[][] replies = { { 501, "{\"id\":" + tapped.id + ",\"snapshotUrls\":[" + snap + "]}" }, { 502, png },
				{ 501, "{\"id\":" + tapped.id + ",\"snapshotUrls\":[" + snap + "," + snap + "]}" }, { 502, png } };
		for (Object[] reply : replies) {
			Message message = Host.reply((Integer) reply[0], reply[1]);
			((RequestTask) message.obj).extra = tapped.id;
			pageHandler.handleMessage(message);
		}
		Drawable right = ((ImageView) shown.findViewById(R.id.image_screen_right)).getDrawable();
		// Holds when the right slot shows no bitmap, or a bitmap that is not recycled.
		assertFalse(right instanceof BitmapDrawable && ((BitmapDrawable) right).getBitmap().isRecycled());
		// scrollX divided by the page width must still be 1, so feeding the replies did not move
		// off the tapped page.
		assertEquals(1, (int) pages.getScrollX() / page(pages, 0).getWidth());
		// the end of the list asks for more, and an empty page ends it
		assertTrue(Host.until(() -> detail.reachedEnd));
		// The first search request recorded after asked must carry start 4 and the query; its
		// empty reply leaves the four results checked after back.
		String more = Host.server().received("searchResult").get(asked);
		assertTrue(more, more.contains("\"start\":4") && more.contains("游戏"));
		// back hands the list to the result screen
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(app.isResultsChanged());
		assertEquals(4, app.getResults().size());
	}

	/**
	 * A tag tile opened by blockId and tagId lists two apps; passing one of them as the app extra
	 * gives a one-page detail; switching the same screen to another tile keeps only that tile's
	 * three apps.
	 */
	@Test
	public void detailPagesOfATagTileAndOfOneApp() {
		ActivityScrollDetail tag = open(ActivityScrollDetail.class, new Intent().putExtra("categoryId", -1)
				.putExtra("emotionalId", -1).putExtra("blockId", 1).putExtra("tagId", 201).putExtra("query", "5"));
		assertTrue(Host.until(() -> tag.adapter != null));
		assertEquals(2, tag.adapter.getCount());
		assertEquals("微聊", ((AppInfo) tag.adapter.getItem(0)).name);
		AppInfo one = (AppInfo) tag.adapter.getItem(1);
		ActivityScrollDetail single = open(ActivityScrollDetail.class, new Intent().putExtra("app", one));
		assertEquals(1, single.adapter.getCount());
		assertTrue(single.adapter.getItem(0) instanceof AppInfo);
		// another tile in the same screen lists its own apps alone
		tag.onNewIntent(new Intent().putExtra("categoryId", -1).putExtra("emotionalId", -1).putExtra("blockId", 2)
				.putExtra("tagId", 203));
		// a late page of the tile before is not taken for this one
		tag.handleMessage(Host.reply(507, "[{\"id\":77,\"name\":\"甲\"}]", "{\"tagid\":201,\"blockid\":1,\"start\":2}"));
		assertTrue(Host.until(() -> tag.adapter.getCount() > 0 && "天气通".equals(((AppInfo) tag.adapter.getItem(0)).name)));
		assertEquals(3, tag.adapter.getCount());
	}

	/**
	 * App 1001 opened by id shows its title, version, release date and size, with tags on the
	 * download and right screenshot slots; tapping image_snapshot_2 opens the browser for app
	 * 1001.
	 */
	@Test
	public void nativeDetailShowsOneAppByIdWithSnapshotsAndDownloadButton() {
		ActivityNativeDetail detail = open(ActivityNativeDetail.class, new Intent().putExtra("appId", 1001));
		View snapshotRight = detail.findViewById(R.id.image_snapshot_3);
		// The tag becoming right is the wait point before the texts are read.
		assertTrue(Host.until(() -> "right".equals(snapshotRight.getTag())));
		assertEquals("微聊", text(detail.getWindow().getDecorView(), R.id.text_app_title));
		assertEquals(app.getString(R.string.app_version, "3.2.0"),
				text(detail.getWindow().getDecorView(), R.id.text_version));
		assertEquals(app.getString(R.string.app_release_date, "2024-05-20"),
				text(detail.getWindow().getDecorView(), R.id.text_date));
		assertEquals(app.getString(R.string.app_size, Formatter.formatFileSize(app, 8650000)),
				text(detail.getWindow().getDecorView(), R.id.text_size));
		assertEquals("download", detail.findViewById(R.id.image_snapshot_1).getTag());
		assertTrue(Host.until(() -> ((ImageView) detail.findViewById(R.id.image_app_icon)).getDrawable() != null));
		detail.findViewById(R.id.image_snapshot_2).performClick();
		Intent browse = Host.nextStarted();
		assertEquals(ActivitySnapshotBrowse.class.getName(), browse.getComponent().getClassName());
		assertEquals(1001, ((AppInfo) browse.getSerializableExtra("app")).id);
		// by the app extra too
		AppInfo known = new AppInfo();
		known.id = 1003;
		ActivityNativeDetail byApp = open(ActivityNativeDetail.class, new Intent().putExtra("app", known));
		assertTrue(Host.until(() -> byApp.findViewById(R.id.layout_root_detail).getVisibility() == View.VISIBLE));
		assertEquals("悦听Music", text(byApp.getWindow().getDecorView(), R.id.text_app_title));
	}

	/**
	 * App 1001 has three screenshots, each with an indicator; app 1006 has none, so the browser
	 * finishes after a no_snapshot toast.
	 */
	@Test
	public void snapshotBrowserShowsEachScreenshotOrClosesWithoutAny() {
		AppInfo chat = new AppInfo();
		chat.id = 1001;
		ActivitySnapshotBrowse browse = open(ActivitySnapshotBrowse.class, new Intent().putExtra("app", chat));
		assertTrue(Host.until(() -> browse.gallery.getVisibility() == View.VISIBLE));
		assertEquals(3, browse.indicatorLayout.getChildCount());
		assertTrue(Host.until(() -> browse.drawables[0] != null && browse.drawables[2] != null));
		AppInfo torch = new AppInfo();
		torch.id = 1006;
		ActivitySnapshotBrowse none = open(ActivitySnapshotBrowse.class, new Intent().putExtra("app", torch));
		assertTrue(Host.until(() -> none.isFinishing()));
		assertEquals(app.getString(R.string.no_snapshot), ShadowToast.getTextOfLatestToast());
	}
}
