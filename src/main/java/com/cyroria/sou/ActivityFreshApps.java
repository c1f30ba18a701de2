/*
 * Shows a paged grid of apps, fetched one page at a time. loadApps posts a request for pageSize
 * items starting at offset through the inherited dataLoader, with messageHandler to receive the
 * reply. handleMessage takes results with code 401, parses them into AppInfo items, and either
 * creates appAdapter on pageView or extends it. It then advances offset and sets noMoreData when a
 * page comes back short. onResume and onPause report page start and end with pageName and
 * fromPage, and onClick handles search, back and retry.
 */
package com.cyroria.sou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.analytics.agent.AnalyticsAgent;
import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.parser.AppDetailRepository;
import com.cyroria.sou.util.AppUtils;
import com.cyroria.sou.util.DeviceUtil;
import com.cyroria.sou.widget.PageScrollListener;
import com.cyroria.sou.widget.PageView;

import java.util.ArrayList;

public class ActivityFreshApps extends HttpServiceSupportForActivity {

	private static final String TAG = ActivityFreshApps.class.getSimpleName();
	private TextView searchButtonText;
	private ImageButton backButton;

	private View rootView;

	/**
	 * Start index of the next page to request. It moves forward by pageSize after every parsed
	 * page, for example 0, then 10, then 20.
	 */
	int offset = 0;
	int pageSize = 10;
	/**
	 * Set once a page returns fewer than pageSize items, and never cleared here.
	 */
	boolean noMoreData;
	// set while a further page is being requested
	boolean loading;

	private Intent intent;

	private Context context;

	private PageView pageView;
	/**
	 * Null until the first parsed page arrives. Later pages are appended to it rather than
	 * replacing it.
	 */
	AppGridAdapter appAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate.....");

		context = this;

		pageName = "appFresh";

		setContentView(R.layout.activity_fresh_apps);

		// These four views are inherited fields that are assigned here from this layout.
		rootView = findViewById(R.id.layout_root_fresh);
		retryButton = (Button) findViewById(R.id.button_action);
		errorView = findViewById(R.id.header);
		loadingView = findViewById(R.id.layout_loading);
		emptyView = findViewById(R.id.empty_view);

		searchButtonText = (TextView) findViewById(R.id.button_search_text);
		backButton = (ImageButton) findViewById(R.id.button_back);

		pageView = (PageView) findViewById(R.id.fresh_app_page);

		searchButtonText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);

		WindowManager w = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();

		float density = DeviceUtil.getDensity(context);

		pageView.setPadding(0, 0, 0, 0);

		// Margin in density-independent units. On a 720-pixel-wide display with density 2, the
		// page width is 720 - 50 = 670 pixels.
		int padding = 25;

		pageView.setPageWidth(d.getWidth() - (int) (padding * density));

		// pageListener is a field initializer, so it is already built when onCreate runs.
		pageView.setOnPageScrollListener(pageListener);

		AppUtils.applyHint(context, searchButtonText);

		intent = getIntent();
		loadApps();

	}

	/**
	 * A new intent reruns loadApps, but offset, noMoreData and appAdapter are kept, so the request
	 * continues from the current offset.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		this.intent = intent;
		loadApps();
	}

	/**
	 * Reads fromPage before onResume logs it, switches to the loading state and posts the page
	 * request. The reply comes back through messageHandler.
	 */
	private void loadApps() {
		Log.d(TAG, "handleIntent().....");

		fromPage = intent.getStringExtra("fromPage");

		rootView.setBackgroundColor(getResources().getColor(
				R.color.bg_android_fresh));
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		pageView.setVisibility(View.GONE);
		dataLoader.postQiuFresh(offset, pageSize, messageHandler);

	}

	private PageScrollListener pageListener = new FreshAppsScrollListener(this);

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause().....");
		AnalyticsAgent.onPause(this);
		StatLogger.onPageEnd(pageName, fromPage);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG, "onResume().....");
		AnalyticsAgent.onResume(this);
		StatLogger.onPageStart(pageName, fromPage);

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop().....");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy().....");
	}

	/**
	 * Opens search with no preset query and tags it with this page name. Returning true marks the
	 * key as handled.
	 */
	@Override
	public boolean onSearchRequested() {
		Bundle appSearchData = new Bundle();
		appSearchData.putString("fromPage", pageName);
		this.startSearch(null, false, appSearchData, false);
		return true;
	}

	@Override
	protected final void handleMessage(Message msg) {
		com.cyroria.sou.request.RequestTask rt = (com.cyroria.sou.request.RequestTask) msg.obj;
		switch (rt.code) {
		case 401:
			ArrayList<AppInfo> apps = AppDetailRepository.parseAppItems((String) rt.result);
			if (apps != null) {
				// The first page creates the adapter and attaches it. Later pages are added with
				// change notification switched off, then a single notifyDataSetChanged refreshes
				// the grid once instead of once per item.
				if (appAdapter == null) {
					appAdapter = new AppGridAdapter(this, apps);
					pageView.setAdapter(appAdapter, 0);
				} else {

					int len = apps.size();
					appAdapter.setNotifyOnChange(false);
					for (int i = 0; i < len; ++i) {
						appAdapter.add(apps.get(i));
					}
					appAdapter.setNotifyOnChange(true);
					appAdapter.notifyDataSetChanged();
				}

				// offset moves by pageSize even on a short page. For example, 7 items received at
				// offset 10 give offset 20 and set noMoreData.
				offset += pageSize;
				if (apps.size() < pageSize) {

					noMoreData = true;
				}

				pageView.setVisibility(View.VISIBLE);
				rootView.setBackgroundResource(R.drawable.btn_fresh_app);
				loadingView.setVisibility(View.GONE);

			} else if (appAdapter == null || appAdapter.isEmpty()) {
				pageView.setVisibility(View.VISIBLE);
				rootView.setBackgroundColor(getResources().getColor(
						android.R.color.white));
				emptyView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			}
			// Cleared after either outcome of the parse.
			loading = false;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_search_text:
			onSearchRequested();
			StatLogger.onEvent(pageName, fromPage, "normalButtonClick",
					"sub_search_box");
			break;
		case R.id.button_back:
			StatLogger.onEvent(pageName, fromPage, "normalButtonClick", "back");
			finish();
			break;
		// The retry button is handled by the superclass onClick.
		case R.id.button_action:
			super.onClick(v);
			break;
		}

	}

}
