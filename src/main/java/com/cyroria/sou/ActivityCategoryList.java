/*
 * Shows the entries of one category named in the launching intent and fills an IconListAdapter
 * from replies that arrive through handleMessage. loadCategory reads categoryId, categoryName and
 * fromPage from the current intent, resets the views and the adapter, and asks dataLoader for the
 * list along with a per-day preference flag. Replies are told apart by code: 602 carries list
 * text, which is parsed, appended to the adapter and then decides between the empty, content and
 * network-error views; 601 carries an icon image that goes to CategoryIconTask. loadCategoryIcon
 * marks a cache entry once it has asked for that entry's image.
 */
package com.cyroria.sou;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.agent.AnalyticsAgent;
import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.model.AppEntry;
import com.cyroria.sou.model.CachedIcon;
import com.cyroria.sou.request.RequestTask;
import com.cyroria.sou.util.AppUtils;
import com.cyroria.sou.util.DateFormatter;
import com.cyroria.sou.util.DrawableCache;
import com.cyroria.sou.util.PrefUtil;
import com.cyroria.sou.util.StringUtil;
import com.cyroria.sou.parser.AppDetailRepository;

import java.util.ArrayList;

public class ActivityCategoryList extends HttpServiceSupportForActivity {
    private static final String TAG = ActivityCategoryList.class.getSimpleName();
	private TextView searchBoxText;
	private ImageButton backButton;
	private Intent intent;
	private View footerView;
	private View loadingView;
	private View contentView;
	private View emptyView;
	private ListView categoryList;
	/**
	 * Read in loadCategory from the per-day preference; while it is false, handleMessage writes
	 * that preference and starts a CategoryReportTask after a successful parse.
	 */
	private boolean requestedToday = false;
	boolean hasRequested = false;
	Handler handler = new CategoryHandler(this);
	Context context;
	IconListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener = new CategoryClickListener(this);

	private AbsListView.OnScrollListener scrollListener = new CategoryScrollListener(this);

	int categoryId;
	String categoryName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.....");
		context = this;
		pageName = "category";
		setContentView(R.layout.category_list);
		loadingView = findViewById(R.id.loadingView);
		contentView = findViewById(R.id.contentView);
		progressView = findViewById(R.id.progressView);
		errorView = findViewById(R.id.errorView);
		categoryList = (ListView) findViewById(R.id.category_list);
		emptyView = findViewById(R.id.emptyView);

		searchBoxText = (TextView) findViewById(R.id.search_box_text);
		backButton = (ImageButton) findViewById(R.id.back_button);
		retryButton = (Button) findViewById(R.id.retry_button);
		networkErrorView = findViewById(R.id.networkErrorView);

		// Inflated with no parent so it can be added as a list footer; handleMessage removes it
		// when a list comes back empty, and loadCategory adds it back.
		footerView = LayoutInflater.from(context).inflate(R.layout.item_app_category_loadmore, null);

	    searchBoxText.setOnClickListener(this);
	    backButton.setOnClickListener(this);
	    retryButton.setOnClickListener(this);
		categoryList.addFooterView(footerView);
		categoryList.setOnItemClickListener(itemClickListener);
		categoryList.setOnScrollListener(scrollListener);
		AppUtils.applyHint(context, searchBoxText);
		intent = getIntent();
		loadCategory();

	}

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent.....");
        this.intent = intent;
        loadCategory();
    }

    /**
     * Called from onCreate and from onNewIntent, so one screen can switch categories. An intent
     * without categoryId gives -1, which resets the views but sends no request.
     */
    private void loadCategory() {
        categoryId = intent.getIntExtra("categoryId", -1);
		categoryName = intent.getStringExtra("categoryName");
		fromPage = intent.getStringExtra("fromPage");
		errorView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.VISIBLE);
		networkErrorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		if (categoryList.getFooterViewsCount() == 0) {
			categoryList.addFooterView(footerView);
		}
		// Clearing the adapter and setting it again drops the previous category's entries, so 602
		// replies append to an empty list instead of mixing two categories.
		if (adapter != null) {
			adapter.clear();
			categoryList.setAdapter(adapter);
		}
		if (categoryId != -1) {
			// the category list is requested with a per-day flag stored in preferences
			requestedToday = PrefUtil.getBoolean(context, DateFormatter.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd") + "_" + categoryId + "_requested", false);
			dataLoader.loadLocalOrRemote(requestedToday, categoryId, messageHandler);
		}
    }

    @Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume.....");
		AnalyticsAgent.onResume(this);
		StatLogger.logPageStart(pageName, fromPage);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.d(TAG, "onPause.....");
		AnalyticsAgent.onPause(this);
		StatLogger.logPageEnd(pageName, fromPage);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		Log.d(TAG, "onStop.....");
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public boolean onSearchRequested() {
		Bundle bundle = new Bundle();
		bundle.putString("fromPage", pageName);
		startSearch(null, false, bundle, false);
		return true;
	}

	/**
	 * Returns the cached thumbnail, which stays null until an image is stored. The first call for
	 * an entry with a non-empty URL and no thumbnail sends a 601 request keyed by categoryId and
	 * marks the entry loaded with a timestamp. Later calls, for example from list redraws, skip
	 * the request while that mark stays set.
	 */
	public final Drawable loadCategoryIcon(String imgUrl, int categoryId) {
		DrawableCache.getInstance();
		CachedIcon icon = DrawableCache.get("category_icon_" + categoryId);
		Drawable thumbnail = icon.thumbnail;
		if (thumbnail == null && (imgUrl != null && !StringUtil.isEmpty(imgUrl))) {
	    	if (!icon.loaded) {
	    		dataLoader.requestImage(imgUrl, categoryId, 601, messageHandler);
	    		icon.timestamp = System.currentTimeMillis();
	    		icon.loaded = true;
	    	}
		}
    	return thumbnail;
	}
	
    @Override
	protected final void handleMessage(Message msg) {
		RequestTask rtask = (RequestTask)msg.obj;
		// Only codes 602 and 601 are handled; replies with any other code are ignored.
		switch (rtask.code) {
		case 602:
			final ArrayList categories = AppDetailRepository.parseEntryList((String)rtask.result);
			if (categories != null) {
				// The first reply creates the adapter. Later replies append with change
				// notification off, so the list redraws once per batch: a batch of 20 entries
				// gives one notifyDataSetChanged instead of 20.
				if (adapter == null) {
					adapter = new IconListAdapter(this, categories, false);
					categoryList.setAdapter(adapter);
				} else {
					int size = categories.size();
					adapter.setNotifyOnChange(false);
					for (int i = 0; i < size; i++) {
						adapter.add((AppEntry) categories.get(i));
					}
					adapter.setNotifyOnChange(true);
					adapter.notifyDataSetChanged();
				}
				// A successful parse that leaves the adapter empty switches to white backgrounds,
				// removes the load-more footer and shows the empty view.
				if (categoryList.getAdapter() != null && categoryList.getAdapter().isEmpty()) {
		    		loadingView.setBackgroundColor(getResources().getColor(android.R.color.white));
		    		contentView.setBackgroundColor(getResources().getColor(android.R.color.white));
		    		categoryList.removeFooterView(footerView);
		    		emptyView.setVisibility(View.VISIBLE);
		    		errorView.setVisibility(View.GONE);
		    	} else {
		    		// The content view is only GONE after an earlier failed parse; a later success
		    		// restores it and hides the network error.
		    		if (contentView.getVisibility() == View.GONE) {
		    			contentView.setVisibility(View.VISIBLE);
		    			networkErrorView.setVisibility(View.GONE);
		    		}
		    		loadingView.setBackgroundResource(R.drawable.category_bg);
		    		contentView.setBackgroundResource(R.drawable.category_bg);
		    		categoryList.setVisibility(View.VISIBLE);
		    		errorView.setVisibility(View.GONE);
		    	}
				// Only the first successful load of the day for this category sets the flag and
				// starts the report. Later loads pass true to loadLocalOrRemote.
				if (!requestedToday) {
					PrefUtil.putBoolean(context, DateFormatter.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd") + "_" + categoryId + "_requested", true);
				    new CategoryReportTask(this).execute((String) rtask.result);
				}
			} else {
				// A null parse shows the network error and hides the content. The per-day
				// preference is not written, so the next load still passes false.
				loadingView.setBackgroundColor(getResources().getColor(android.R.color.white));
				networkErrorView.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);
			}
			break;
		case 601: {
			// The whole request task is handed to CategoryIconTask together with this activity.
			new CategoryIconTask(this, rtask).execute();
			break;
        }
		
		}
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			StatLogger.logClick(pageName, fromPage, "normalButtonClick", "back");
			finish();
			break;
		case R.id.search_box_text:
			onSearchRequested();
			StatLogger.logClick(pageName, fromPage, "normalButtonClick", "sub_search_box");
			break;
		case R.id.retry_button:
			// The retry button is handled by the superclass onClick.
			super.onClick(v);
			break;
		}
		
	}
}
