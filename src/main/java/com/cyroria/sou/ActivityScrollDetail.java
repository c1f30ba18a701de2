/*
 * Shows a horizontally paged list of apps, fed by one of three sources picked from the intent
 * extras: a category id, a search query, or a tag within a block; a single app passed in the
 * intent is shown on its own instead. handleIntent copies the extras into fields and either posts
 * a ScrollLoadRunnable to the page view or sends the first tag request directly. Replies arrive in
 * handleMessage through messageHandler, are checked against the current fields, and are appended
 * by showResults. The loading and reachedEnd flags gate paging: showResults clears loading and
 * sets reachedEnd once a page comes back empty or missing.
 */
package com.cyroria.sou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.analytics.agent.AnalyticsAgent;
import com.cyroria.sou.util.DeviceUtil;
import com.cyroria.sou.util.AppUtils;
import com.cyroria.sou.util.StringUtil;
import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.parser.AppDetailRepository;
import com.cyroria.sou.request.RequestTask;
import com.cyroria.sou.widget.PageScrollListener;
import com.cyroria.sou.widget.PageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class ActivityScrollDetail extends HttpServiceSupportForActivity {

	Context context;
	private TextView searchBox;
	private ImageButton backButton;
	PageView pageView;
	private Intent intent;

	/**
	 * Only read in handleIntent, where a positive value marks the list as complete from the start.
	 */
	private int emotionalId;
	int categoryId;
	String query;
	int tagId;
	int blockId;

	ScrollDetailAdapter adapter;

	/**
	 * Set once a page returns no items, or a null page arrives after items are shown; reset by
	 * onNewIntent.
	 */
	boolean reachedEnd;
	/**
	 * Set through markLoading and cleared whenever showResults handles a reply.
	 */
	boolean loading;
	private AppInfo app;

	/**
	 * Each request asks for this many items at offset adapter.getCount(), so after two full pages
	 * the next request starts at 20.
	 */
	int pageSize = 10;

	private static final String TAG = ActivityScrollDetail.class.getSimpleName();

	private PageScrollListener scrollListener = new ScrollListener(this);

	private BroadcastReceiver downloadReceiver = new ScrollDownloadReceiver(this);

	boolean stopped;

	/**
	 * Always returns true after setting the flag, so it can sit inside a boolean expression.
	 */
	static boolean markLoading(ActivityScrollDetail detail) {
		detail.loading = true;
		return true;
	}

	// requests the next page, starting after the items already in the adapter
	static void loadMore(ActivityScrollDetail detail) {
		// Precedence is category, then search, then tag: a positive categoryId wins even when a
		// query is set, and a query counts only while tagId is negative. The codes 506 and 505 are
		// what handleMessage switches on.
		if (detail.categoryId > 0) {
			detail.dataLoader.postItemsByCategoryId(detail.categoryId, detail.adapter.getCount(), detail.pageSize, 506, detail.messageHandler);
		} else if (detail.query != null && detail.tagId < 0) {
			detail.dataLoader.postSearchResult(detail.query, detail.adapter.getCount(), detail.pageSize, 505, detail.messageHandler);
		} else {
			detail.dataLoader.postItemsByTagId(detail.adapter.getCount(), detail.pageSize, detail.blockId, detail.tagId, detail.messageHandler);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.....");
		context = this;
		pageName = "scrollDetail";
		setContentView(R.layout.activity_scroll_detail);
		retryButton = (Button) findViewById(R.id.search_button);
		progressView = findViewById(R.id.wait_indicator);
		emptyView = findViewById(R.id.empty_view);
		errorView = findViewById(R.id.error_view);
		searchBox = (TextView) findViewById(R.id.search_box);
		backButton = (ImageButton) findViewById(R.id.back_button);

		pageView = (PageView) findViewById(R.id.page_view);

		searchBox.setOnClickListener(this);
		backButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);

		WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float deviceDensity = DeviceUtil.getDensity(context);
		// The page is the screen width less 20 density-independent pixels, e.g. 720 px at density
		// 2 gives 680 px.
		pageView.setPageWidth(display.getWidth() - (int) (20 * deviceDensity));

		pageView.setOnPageScrollListener(scrollListener);

		// Listens for download completion and failure broadcasts until onDestroy unregisters the
		// receiver.
		IntentFilter filter = new IntentFilter("download_complete");
		filter.addAction("download_error");
		registerReceiver(downloadReceiver, filter);

		// Must be set before handleIntent, which reads every extra from this field.
		intent = getIntent();

		handleIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stored before handleIntent, which reads all extras from this field.
		this.intent = intent;
		// The new list starts without the old one's items, and with paging open. Nothing is asked
		// for while the old items go, as the fields still name the old list.
		reachedEnd = true;
		if (adapter != null)
			adapter.clear();
		reachedEnd = false;
		loading = false;
		handleIntent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause().....");
		AnalyticsAgent.onPause(this);
		StatLogger.onPagePause(pageName, fromPage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume().....");
		stopped = false;
		AnalyticsAgent.onResume(this);
		StatLogger.onPageResume(pageName, fromPage);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop().....");
		// Set on stop and cleared on resume, so it is true only while the activity is not visible.
		stopped = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy().....");
		try {
			// Unregistering a receiver that is not registered throws, so any failure is caught and
			// destruction carries on.
			unregisterReceiver(downloadReceiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void handleIntent() {
		Log.d(TAG, "handleIntent().....");
		// A missing extra reads as -1, which the checks below treat as absent.
		blockId = intent.getIntExtra("blockId", -1);
		tagId = intent.getIntExtra("tagId", -1);
		categoryId = intent.getIntExtra("categoryId", -1);
		emotionalId = intent.getIntExtra("emotionalId", -1);
		query = intent.getStringExtra("query");
		fromPage = intent.getStringExtra("fromPage");

		app = (AppInfo) intent.getSerializableExtra("app");

		// Search lands here because tagId stays -1. The block branch needs both tagId and blockId,
		// so a tag without a block and with no category or emotional id loads nothing.
		if (categoryId != -1 || emotionalId != -1 || tagId == -1) {
			// from a category, emotional or search result list, or a single app
			if (query != null)
				searchBox.setText(query);
			if (emotionalId > 0)
				reachedEnd = true;
			if (app == null) {
				pageView.post(new ScrollLoadRunnable(this));
			} else {
				// Builds a download URL from the app id when the intent supplied none.
				if (app.downloadUrl == null)
					app.downloadUrl = AppUtils.buildApkUrl(app.id);
				AppUtils.updateTaskStatus(context, app);
				if (adapter == null) {
					adapter = new ScrollDetailAdapter(context);
				} else if (adapter != null) {
					adapter.clear();
				}
				adapter.add(app);
				pageView.setAdapter(adapter);
				// save current results to application
				ArrayList<AppInfo> result = new ArrayList<AppInfo>();
				result.add(app);
				((SouApplication) getApplication()).setResults(result);
				emptyView.setVisibility(View.GONE);
			}
		} else if (tagId != -1 && blockId != -1) {
			// from block
			dataLoader.postItemsByTagId(0, pageSize, blockId, tagId, messageHandler);
		}

	}

	@Override
	public boolean onSearchRequested() {
		Bundle fromPage = new Bundle();
		fromPage.putString("fromPage", pageName);
		startSearch(query, false, fromPage, false);
		return true;
	}

	@Override
	protected final void handleMessage(Message msg) {
		RequestTask task = (RequestTask) msg.obj;

		// A response is shown only if the category id or query parsed from its request matches the
		// current fields, so replies to an earlier intent are dropped. Only one of the two is
		// parsed, depending on whether categoryId is above zero; a tile's list checks its tag id.
		int parsedCategoryId = -1;
		String parsedQuery = null;
		// Defaults to the current tag id, so only a 507 reply, whose tag id is parsed below, can
		// fail the tag check.
		int parsedTagId = tagId;
		if (task.params != null) {
			// The last request parameter is the JSON "param" the request was built from.
			String param = ((NameValuePair) task.params.get(task.params.size() - 1)).getValue();
			if (categoryId > 0) {
				parsedCategoryId = AppDetailRepository.parseId(param);
			} else {
				parsedQuery = AppDetailRepository.parseQuery(param);
			}
			if (task.code == 507)
				parsedTagId = AppDetailRepository.parseTagId(param);
		}

		ArrayList<AppInfo> res = null;
		switch (task.code) {
		case 505:
			if (StringUtil.isEqual(parsedQuery, query)) {
				res = null;
				Object[] tmp = AppDetailRepository.parseListPage(context, (String) task.result);
				// The list is the second element of the parsed array; a null or shorter array
				// leaves res null, which showResults treats as the end of the list or as an error.
				if (tmp != null && tmp.length >= 2)
					res = (ArrayList<AppInfo>) tmp[1];
				showResults(res);
			}
			break;
		case 506:
			if (parsedCategoryId == categoryId) {
				res = AppDetailRepository.parseAppList(context, (String) task.result);
				showResults(res);
			}
			break;
		case 507:
			if (parsedTagId != tagId)
				break;
			res = new ArrayList<AppInfo>();
			String result = (String) task.result;
			// A non-JSON reply or a JSON parse failure leaves res empty, and showResults then
			// marks the list as ended.
			if (AppDetailRepository.isJson(result)) {
				try {
					AppDetailRepository.parseAppInfos(context, new JSONArray(result), res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The first block page, requested from handleIntent at offset 0, finds no adapter yet
			// and creates it here.
			if (adapter == null) {
				adapter = new ScrollDetailAdapter(context);
				adapter.addAll(res);
				pageView.setAdapter(adapter);
				emptyView.setVisibility(View.GONE);
			} else {
				showResults(res);
			}
			break;
		}
	}

	private void showResults(ArrayList<AppInfo> res) {
		loading = false;
		if (res != null) {
			if (res.size() >= 0) {
				if (res != null && res.size() > 0) {
					synchronized (res) {
						for (AppInfo app : res)
							AppUtils.updateTaskStatus(context, app);
					}
				}
				// Change notifications stay off during the bulk add, so the next page is asked for
				// once, after the whole page, at the right offset.
				adapter.setNotifyOnChange(false);
				adapter.addAll(res);
				adapter.setNotifyOnChange(true);
				adapter.notifyDataSetChanged();
			}
			// An empty page means the server has nothing past the current offset, so paging stops.
			if (res.size() == 0) {
				reachedEnd = true;
			}
		} else {
			// With items already shown, a missing page just ends paging; with nothing shown, the
			// error view appears instead.
			if (adapter != null)
				reachedEnd = true;
			else
				errorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Before the default back handling closes the activity, the items currently in the
				// page view are stored in the application and flagged as changed.
				if (pageView != null) {
					((SouApplication) context.getApplicationContext()).setResults(pageView.getItems());
					((SouApplication) context.getApplicationContext()).setResultsChanged(true);
					
				}
				break;

			default:
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			StatLogger.logEvent(pageName, fromPage, "normalButtonClick", "back");
			finish();
			break;
		case R.id.search_button:
			// The retry button is handled by the superclass.
			super.onClick(v);
			break;
		case R.id.search_box:
			onSearchRequested();
			StatLogger.logEvent(pageName, fromPage, "normalButtonClick", "sub_search_box");
			break;

		default:
			break;
		}
	}

	/**
	 * Creates the list on first use; the same listener can be added more than once.
	 */
	public final void addItemListener(ItemListener i) {
		if (itemListeners == null)
			itemListeners = new ArrayList<ItemListener>();
		itemListeners.add(i);
	}

	public final String getQuery() {
		return query;
	}

	@Override
	public final String getFromPage() {
		return fromPage;
	}

	/**
	 * Null until the first addItemListener call.
	 */
	ArrayList<ItemListener> itemListeners;
}
