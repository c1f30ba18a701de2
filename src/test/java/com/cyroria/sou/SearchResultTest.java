/*
 * Tests the search-result screen driven by the test server. It covers queries arriving as
 * ACTION_SEARCH intents, paging and its end, recent-search suggestions served through the
 * searchable's content provider, icon loading held back while the list scrolls, related-word
 * chips, the empty, suggestion and no-network states, emotion and category lists, and returning
 * from the detail page. Activities are built with Robolectric. Host supplies the server, the waits
 * and the intents the activity starts, and several tests drain that intent queue before asserting
 * on the next one.
 */
package com.cyroria.sou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.provider.SearchHistoryProvider;
import com.cyroria.sou.util.DrawableCache;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
	/**
	 * Namespace used to read android: attributes from the searchable XML.
	 */
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	private SouApplication app;

	@Before
	public void setUp() {
		Host.server();
		app = (SouApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds the intent the platform search dialog delivers: the query under SearchManager.QUERY
	 * and the app data bundle under APP_DATA, with fromPage set to "main".
	 */
	private static Intent search(String query) {
		Bundle appData = new Bundle();
		appData.putString("fromPage", "main");
		return new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), ActivitySearchResult.class)
				.putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData);
	}

	private static ActivitySearchResult open(Intent intent) {
		return Robolectric.buildActivity(ActivitySearchResult.class, intent).setup().get();
	}

	/** What the search dialog offers for the typed text, asked as the platform asks the searchable's provider. */
	private Cursor suggestions(String typed) throws Exception {
		// The first start tag is the root searchable element, which carries the suggestion
		// authority and the suggestion intent action.
		XmlResourceParser searchable = app.getResources().getXml(R.xml.searchable);
		while (searchable.next() != XmlResourceParser.START_TAG) {
		}
		String authority = searchable.getAttributeValue(ANDROID, "searchSuggestAuthority");
		assertEquals(Intent.ACTION_SEARCH, searchable.getAttributeValue(ANDROID, "searchSuggestIntentAction"));
		return app.getContentResolver().query(new Uri.Builder().scheme("content").authority(authority)
				.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendPath(typed).build(), null, null, null, null);
	}

	private static ArrayList<String> names(ActivitySearchResult results) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < results.adapter.getCount(); i++) {
			AppInfo app = (AppInfo) results.adapter.getItem(i);
			// Separator rows hold no AppInfo, so they show up as null in the list of names.
			names.add(app == null ? null : app.name);
		}
		return names;
	}

	@Test
	public void queryFromTheSearchDialogIsKeptShownAndPagedToTheEnd() {
		// The count of searchResult requests already received is taken first, so get(asked + 1)
		// further down is the second request this search sent.
		int asked = Host.server().received("searchResult").size();
		ActivitySearchResult results = open(search("  %E6%B8%B8%E6%88%8F "));
		// The query is trimmed and percent-decoded before use.
		assertEquals("游戏", results.query);
		ListView list = (ListView) results.findViewById(R.id.result_list);
		assertTrue(Host.until(() -> list.getFooterViewsCount() == 0));
		assertEquals(app.getString(R.string.find_app_count, 4),
				((TextView) results.findViewById(R.id.result_item_header_tip)).getText().toString());
		assertEquals("消消乐", names(results).get(0));
		assertEquals(4, results.adapter.getCount());
		// The second request asks from "start":10, the page after the first ten results.
		assertTrue(Host.server().received("searchResult").get(asked + 1).contains("\"start\":10"));
		View row = results.adapter.getView(0, null, list);
		assertEquals("消消乐", ((TextView) row.findViewById(R.id.text_product_title)).getText().toString());
		// The description line shows the size of 35600000 bytes as formatted by
		// Formatter.formatFileSize.
		assertEquals(Formatter.formatFileSize(app, 35600000),
				((TextView) row.findViewById(R.id.product_description)).getText().toString());
		assertEquals("0-download", row.findViewById(R.id.product_btn).getTag());
		// The search is also stored in the history provider, with the keyword column holding the
		// decoded query.
		Cursor c = app.getContentResolver().query(SearchHistoryProvider.CONTENT_URI, new String[] { "keyword" }, null,
				null, null);
		assertTrue(c.moveToFirst());
		assertEquals("游戏", c.getString(0));
		c.close();
		// the guide opens on the first results ever
		assertEquals(ActivityGuide.class.getName(), Host.nextStarted().getComponent().getClassName());
		// a page that cannot be read ends paging without repeating the page before it
		results.handleMessage(Host.reply(201, "{\"size\":5,\"list\":[{\"id\":77,\"name\":\"甲\"}]}", "{\"query\":\"游戏\"}"));
		results.handleMessage(Host.reply(201, "<html>", "{\"query\":\"游戏\"}"));
		assertEquals(5, results.adapter.getCount());
		// an empty query keeps what is shown
		results.onNewIntent(search("  "));
		assertEquals(5, results.adapter.getCount());
		assertEquals("消消乐", names(results).get(0));
	}

	@Test
	public void theSearchDialogOffersPastSearchesAsTypedUntilCleared() throws Exception {
		open(search("数独"));
		ActivitySearchResult results = open(search("天气"));
		// Only the earlier search begins with the typed text, so one row comes back. Its
		// SUGGEST_COLUMN_QUERY value is the query the dialog would send if the row were picked.
		Cursor offered = suggestions("数");
		assertEquals(1, offered.getCount());
		assertTrue(offered.moveToFirst());
		assertEquals("数独", offered.getString(offered.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		String picked = offered.getString(offered.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY));
		offered.close();
		// An empty prefix matches both past searches.
		assertEquals(2, suggestions("").getCount());
		results.onNewIntent(search(picked));
		assertTrue(Host.until(
				() -> results.adapter != null && results.adapter.getCount() > 0 && "数独".equals(names(results).get(0))));
		shadowOf(results).clickMenuItem(R.id.menu_manage_query_history);
		// The menu item clears the stored searches, so the same query then returns no rows.
		assertEquals(0, suggestions("").getCount());
	}

	@Test
	public void iconsWaitWhileTheListFlingsAndLoadWhenItStops() {
		ActivitySearchResult results = open(new Intent(app, ActivitySearchResult.class).putExtra("query", "天气"));
		assertTrue(Host.until(() -> results.adapter != null));
		AppInfo weather = (AppInfo) results.adapter.getItem(0);
		// Cached icons are stored under "app_icon_" + id. The ids below are offset by 1000000 and
		// 2000000 so they cannot collide with this key.
		String key = "app_icon_" + weather.id;
		int fetched = Host.server().fetched().size();
		results.isScrolling = true;
		results.loadIcon(weather.iconUrl + "?again", weather.id + 1000000);
		// While isScrolling is set, loadIcon only queues the request. The server's fetch count is
		// unchanged after Host.settle(300).
		assertEquals(1, results.pendingIcons.size());
		Host.settle(300);
		assertEquals(fetched, Host.server().fetched().size());
		ListView list = (ListView) results.findViewById(R.id.result_list);
		results.isScrolling = false;
		// SCROLL_STATE_IDLE sent through the list's scroll listener empties the queue and loads
		// both the queued icon and the row's own.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, results.pendingIcons.size());
		assertTrue(Host.until(() -> DrawableCache.get("app_icon_" + (weather.id + 1000000)).thumbnail != null));
		assertTrue(Host.until(() -> DrawableCache.get(key).thumbnail != null));
		View row = results.adapter.getView(0, null, list);
		// The rebuilt row shows the loaded icon as a BitmapDrawable.
		assertTrue(((ImageView) row.findViewById(R.id.product_thumbnail)).getDrawable() instanceof BitmapDrawable);
		// a full queue sends its oldest at once, whatever the state of the new row's icon
		results.isScrolling = true;
		for (int i = 1; i <= 8; i++) {
			results.loadIcon(weather.iconUrl + "?" + i, weather.id + 2000000 + i);
		}
		DrawableCache.get("app_icon_" + (weather.id + 2000009)).loaded = true;
		results.loadIcon(weather.iconUrl + "?9", weather.id + 2000009);
		// Eight queued requests fill the queue. The ninth keeps the size at 8 and sends ?1, the
		// oldest, which then appears in the cache.
		assertEquals(8, results.pendingIcons.size());
		assertTrue(Host.until(() -> DrawableCache.get("app_icon_" + (weather.id + 2000001)).thumbnail != null));
	}

	@Test
	public void relatedWordsBecomeChipsThatSearchAgain() {
		ActivitySearchResult results = open(search("天气"));
		LinearLayout chips = (LinearLayout) results.findViewById(R.id.result_category_container);
		assertTrue(Host.until(() -> chips.getChildCount() > 0));
		assertEquals(View.VISIBLE, results.findViewById(R.id.result_category_scroll).getVisibility());
		TextView chip = (TextView) chips.getChildAt(0);
		assertEquals(results.relatedWords.get(0), chip.getText().toString());
		// Discards an earlier started intent so the next read returns the one the chip click
		// starts.
		Host.nextStarted();
		chip.performClick();
		Intent next = Host.nextStarted();
		assertEquals(chip.getText().toString(), next.getStringExtra("query"));
		// Chip searches are marked with wordType "relatedWord", and suggestion searches below with
		// "querySuggestion".
		assertEquals("relatedWord", next.getStringExtra("wordType"));
	}

	@Test
	public void noResultsShowSuggestionsOrTheEmptyOrTheNoNetworkView() {
		ActivitySearchResult results = open(search("休闲游"));
		LinearLayout panel = (LinearLayout) results.findViewById(R.id.related_panel);
		// For this query, the reply leads to the suggestion panel instead of a list; each
		// suggestion word sits in the first child of a panel row.
		assertTrue(Host.until(() -> panel.getChildCount() > 0));
		assertEquals(View.VISIBLE, results.findViewById(R.id.result_related_frame).getVisibility());
		TextView word = (TextView) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
		word.performClick();
		Intent next = Host.nextStarted();
		assertEquals(word.getText().toString(), next.getStringExtra("query"));
		assertEquals("querySuggestion", next.getStringExtra("wordType"));

		ActivitySearchResult nothing = open(search("zzz"));
		View empty = nothing.findViewById(R.id.empty_result);
		assertTrue(Host.until(() -> empty.getVisibility() == View.VISIBLE));

		// an unreadable suggestion reply
		nothing.handleMessage(Host.reply(204, "<html>", "{\"query\":\"zzz\"}"));
		assertEquals(View.VISIBLE, nothing.findViewById(R.id.nonetwork_view).getVisibility());
	}

	@Test
	public void emotionTileListsTheAuthorsAppsThenTheOthers() {
		Intent intent = new Intent(app, ActivitySearchResult.class).putExtra("emotionalId", 1)
				.putExtra("emotionalWord", "无聊").putExtra("query", "游戏");
		ActivitySearchResult results = open(intent);
		assertTrue(Host.until(() -> results.adapter != null));
		ListView list = (ListView) results.findViewById(R.id.result_list);
		// The emotion list adds one header whose tip reads find_author_apps. The author's app
		// comes first, then a null separator, then the other apps without repeating the first.
		assertEquals(1, list.getHeaderViewsCount());
		View header = list.getAdapter().getView(0, null, list);
		assertEquals(app.getString(R.string.find_author_apps),
				((TextView) header.findViewById(R.id.result_item_header_tip)).getText().toString());
		ArrayList<String> names = names(results);
		assertEquals("消消乐", names.get(0));
		assertNull("a separator before the others", names.get(1));
		assertTrue(names.size() > 2);
		assertFalse(names.subList(2, names.size()).contains("消消乐"));
	}

	@Test
	public void categoryLeafListsItsAppsUnderTheBreadcrumb() {
		Intent intent = new Intent(app, ActivitySearchResult.class).putExtra("categoryId", 31)
				.putExtra("categoryName", "社交通讯").putExtra("parentCategory", "应用");
		ActivitySearchResult results = open(intent);
		assertTrue(Host.until(() -> results.adapter != null));
		assertEquals("[微聊, 圈圈]", names(results).toString());
		TextView title = (TextView) results.findViewById(R.id.result_category_title);
		assertEquals("应用 > 社交通讯", title.getText().toString());
		// The breadcrumb "parent > name" carries two colour spans: light_blue on the first and
		// opaque white on the second.
		ForegroundColorSpan[] spans = ((Spanned) title.getText()).getSpans(0, title.length(), ForegroundColorSpan.class);
		assertEquals(app.getResources().getColor(R.color.light_blue), spans[0].getForegroundColor());
		assertEquals(0xFFFFFFFF, spans[1].getForegroundColor());
	}

	@Test
	public void rowOpensTheDetailWithinTheListAndComingBackRefreshes() {
		ActivityController<ActivitySearchResult> controller = Robolectric.buildActivity(ActivitySearchResult.class,
				search("游戏")).setup();
		ActivitySearchResult results = controller.get();
		ListView list = (ListView) results.findViewById(R.id.result_list);
		assertTrue(Host.until(() -> list.getFooterViewsCount() == 0));
		Host.nextStarted();
		// With no header here, position 2 is the third result. The click records it as the
		// selected position and starts the detail page with the query.
		shadowOf(list).performItemClick(2);
		Intent detail = Host.nextStarted();
		assertEquals(ActivityScrollDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("游戏", detail.getStringExtra("query"));
		assertEquals(2, app.getSelectedPosition());
		assertEquals(4, app.getResults().size());
		// The activity is stopped before the shared results are edited and flagged as changed. On
		// restart the adapter shows 3 rows and the flag is cleared again.
		controller.pause().stop();
		app.getResults().remove(3);
		app.setResultsChanged(true);
		controller.restart().resume();
		Host.settle(100);
		assertEquals(3, results.adapter.getCount());
		assertFalse(app.isResultsChanged());
	}

	@Test
	public void backClosesAndTheHintReopensSearch() {
		ActivitySearchResult results = open(search("天气"));
		// The hint click comes first so the back click is checked after the search has been
		// reopened; back must still finish the activity.
		results.findViewById(R.id.search_hint).performClick();
		results.findViewById(R.id.btn_back).performClick();
		assertTrue(results.isFinishing());
	}
}
