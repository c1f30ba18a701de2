/*
 * Shows a paged list of apps for one of three modes taken from the launching intent: a text query,
 * a category id or an emotional id. parseIntent reads the extras, resetResults clears the views
 * and records search history, and requestPage posts the next page through dataLoader with a result
 * code. handleMessage receives each RequestTask by that code, drops responses that no longer match
 * the current mode, and fills the shared ResultAdapter while switching which panels are visible.
 * offset and noMoreData are shared between requestPage and handleMessage to drive paging. Icons go
 * through loadIcon, are held in pendingIcons while the list scrolls, and are decoded by
 * imageDecoder, which runs between onResume and onStop.
 */
package com.cyroria.sou;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.b;
import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.model.CachedIcon;
import com.cyroria.sou.model.Pair;
import com.cyroria.sou.parser.AppDetailRepository;
import com.cyroria.sou.provider.SearchHistoryProvider;
import com.cyroria.sou.request.RequestTask;
import com.cyroria.sou.util.AppUtils;
import com.cyroria.sou.util.DrawableCache;
import com.cyroria.sou.util.ImageDecoder;
import com.cyroria.sou.util.PrefUtil;
import com.cyroria.sou.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class ActivitySearchResult extends HttpServiceSupportForActivity {

	private static final String TAG = ActivitySearchResult.class.getSimpleName();
	/**
	 * Words parsed from a code 202 response and shown as a horizontal strip by showCategories.
	 */
	ArrayList relatedWords;
	/**
	 * Words parsed from a code 204 response, which is requested only when a search yields no apps;
	 * showSuggestions lays them out.
	 */
	ArrayList suggestions;
	ResultAdapter adapter;
	String query;
	private String wordType;
	/**
	 * Defaults to -1 when the extra is absent; any value above 0 selects category mode, which
	 * requestPage checks before emotionalId and query.
	 */
	int categoryId;
	String categoryName;
	private String parentCategory;
	/**
	 * Above 0 selects emotional mode; it also keeps the query out of search history, fromPage and
	 * the search log.
	 */
	int emotionalId;
	String emotionalWord;
	private Intent currentIntent;
	/**
	 * Set once a page comes back empty, after the single emotional page, or when a page fails
	 * after the adapter exists; while true, requestPage posts nothing.
	 */
	private boolean noMoreData;
	/**
	 * Offset of the page most recently posted by requestPage.
	 */
	int requestedOffset;
	private boolean showGuide;
	private ImageDecoder imageDecoder;
	int scrollState;
	/**
	 * True between onStop and the next onResume.
	 */
	boolean isStopped;
	int selectedPosition;
	private View resultContent;
	private View resultContainer;
	private View emptyView;
	ListView listView;
	private View titleHeader;
	private View footerView;
	private HorizontalScrollView categoryScroll;
	private LinearLayout categoryContainer;
	private TextView categoryTitle;
	private View resultHeader;
	private TextView resultCountText;
	private View relatedFrame;
	private TextView searchBox;
	private ImageButton backButton;
	private LinearLayout relatedPanel;
	Context context;
	/**
	 * Start index of the next page; resetResults sets it to 0, and each list response adds
	 * pageSize, so 0 marks the first page.
	 */
	int offset = 0;
	private int pageSize = 10;
	/**
	 * While true, loadIcon queues icon requests instead of sending them; resetResults sets it back
	 * to false.
	 */
	boolean isScrolling = false;
	// icon requests held back while the list is scrolling
	final ArrayList pendingIcons = new ArrayList<>();
	private final int maxPendingIcons;
	Handler uiHandler;
	private BroadcastReceiver downloadReceiver;
	/**
	 * The category id, emotional id and query parsed from the latest response's request
	 * parameters; handleMessage compares them with the current fields so that answers to an
	 * earlier request are ignored.
	 */
	private int responseCategoryId;
	private int responseEmotionalId;
	private String responseQuery;
	/**
	 * The page most recently parsed in handleMessage for code 201 or 205.
	 */
	private ArrayList appList;
	private AdapterView.OnItemClickListener itemClickListener;
	private AbsListView.OnScrollListener scrollListener;

	/**
	 * The handler, receiver and listeners are all built around this instance, so they can reach
	 * its fields and call back into it.
	 */
	public ActivitySearchResult() {
		this.maxPendingIcons = 7;
		this.uiHandler = new ResultHandler(this);
		this.downloadReceiver = new DownloadStateReceiver(this);
		this.responseCategoryId = -1;
		this.responseEmotionalId = -1;
		this.responseQuery = null;
		this.appList = null;
		this.itemClickListener = new AppItemClickListener(this);
		this.scrollListener = new ResultScrollListener(this);
	}

	// sends every icon request that was held back while scrolling
	static void loadPendingIcons(ActivitySearchResult result) {
		// Requests are taken from the front, so the oldest queued icon is sent first; each reply
		// comes back to handleMessage with code 203.
		if (result.pendingIcons.size() != 0) {
			while (!result.pendingIcons.isEmpty()) {
				Pair pair = (Pair) result.pendingIcons.remove(0);
				result.dataLoader.requestImage((String) pair.first,
						((Integer) pair.second).intValue(), 203, result.messageHandler);
			}
		}
	}

	public final Handler getHandler() {
		return this.uiHandler;
	}

	public final String getKeyword() {
		return this.query;
	}

	/**
	 * Wires up the views and listeners and registers for the four download broadcasts, which
	 * onDestroy unregisters. parseIntent runs last because it reads the views found here and
	 * triggers the first request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate.....");
		this.context = this;
		this.pageName = "appList";
		this.setContentView( R.layout.activity_search_result);
		this.resultContent = findViewById( R.id.result_content);
		this.resultContainer = findViewById( R.id.result_container);
		this.listView = (ListView) findViewById( R.id.result_list);
		this.emptyView = findViewById( R.id.empty_result);
		this.errorView = findViewById( R.id.error_view);
		this.loadingView = findViewById( R.id.progress_bar);
		this.categoryScroll = (HorizontalScrollView) findViewById( R.id.result_category_scroll);
		this.categoryContainer = (LinearLayout) findViewById( R.id.result_category_container);
		this.categoryTitle = (TextView) findViewById( R.id.result_category_title);
		this.resultHeader = findViewById( R.id.result_header);
		this.resultCountText = (TextView) findViewById( R.id.result_item_header_tip);
		this.relatedFrame = findViewById( R.id.result_related_frame);
		this.searchBox = (TextView) findViewById( R.id.search_hint);
		this.backButton = (ImageButton) findViewById( R.id.btn_back);
		this.retryButton = (Button) findViewById( R.id.tryagain_button);
		this.relatedPanel = (LinearLayout) findViewById( R.id.related_panel);
		this.networkErrorView = findViewById( R.id.nonetwork_view);
		this.titleHeader = LayoutInflater.from( this.context).inflate( R.layout.item_listview_title, null);
		this.footerView = LayoutInflater.from( this.context).inflate( R.layout.activity_main_footer, null);
		this.searchBox.setOnClickListener( this);
		this.backButton.setOnClickListener( this);
		this.retryButton.setOnClickListener( this);
		this.listView.setOnItemClickListener( this.itemClickListener);
		this.listView.setOnScrollListener( this.scrollListener);
		// The footer is added before any adapter is set; it stays while more pages can arrive and
		// is removed once noMoreData is set.
		this.listView.addFooterView( this.footerView);
		this.listView.setBackgroundResource( android.R.color.white);
		AppUtils.applyHint( this.context, this.searchBox);
		IntentFilter filter = new IntentFilter( "download_complete");
		filter.addAction( "download_start");
		filter.addAction( "download_cancel");
		filter.addAction( "download_error");
		this.registerReceiver(this.downloadReceiver, filter);
		this.imageDecoder = new ImageDecoder(this.context);
		this.currentIntent = this.getIntent();
		parseIntent();
	}

	/**
	 * When the application reports changed results, a ResultRefreshRunnable is posted to the list;
	 * otherwise the existing rows are just redrawn. The decoder is started on every resume to
	 * match the stop in onStop.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume.....");
		this.isStopped = false;
		b.b(this);
		StatLogger.logPageStart(this.pageName, this.fromPage);
		if ((this.adapter != null) && (this.listView != null)) {
			SouApplication application = (SouApplication) getApplication();
			if (application.isResultsChanged())
				this.listView.post(new ResultRefreshRunnable(this, application));
			else {
				this.adapter.notifyDataSetChanged();
			}
		}

		this.imageDecoder.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause.....");
		b.a(this);
		StatLogger.logPageEnd(this.pageName, this.fromPage);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop.....");
		this.isStopped = true;
		this.imageDecoder.stop();
		// Queued icons are dropped on stop and marked not loaded, so rows request them again
		// through loadIcon after the decoder restarts in onResume.
		for (Object pending : this.pendingIcons)
			DrawableCache.getInstance().get("app_icon_" + ((Pair) pending).second).loaded = false;
		this.pendingIcons.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, so a failure here is
		// printed instead of aborting onDestroy.
		try {
			unregisterReceiver(this.downloadReceiver);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	/**
	 * Drops the queued icons of the old results and replaces the stored intent before parseIntent
	 * resets the page. onResume, which Android calls after onNewIntent, restarts the decoder.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent.....");
		this.imageDecoder.stop();
		this.pendingIcons.clear();
		setIntent(intent);
		this.currentIntent = getIntent();
		parseIntent();
	}

	@Override
	public boolean onSearchRequested() {
		Bundle bundle = new Bundle();
		bundle.putString("fromPage", this.pageName);
		startSearch(this.query, false, bundle, false);
		return true;
	}

	/**
	 * Fills the mode fields from the current intent, then resets and requests results. On a SEARCH
	 * action the query is trimmed and then URI-decoded, so " a%20b" becomes "a b"; if that leaves
	 * nothing, it returns before resetResults and the results already on screen stay. For a text
	 * query outside emotional mode, fromPage gains the query, so "home" with query "chess" becomes
	 * "home|Qchess", and wordType falls back to "input" before the search is logged.
	 */
	private void parseIntent() {
		this.query = this.currentIntent.getStringExtra("query");
		this.categoryId = this.currentIntent.getIntExtra("categoryId", -1);
		this.categoryName = this.currentIntent.getStringExtra("categoryName");
		this.parentCategory = this.currentIntent.getStringExtra("parentCategory");
		this.emotionalId = this.currentIntent.getIntExtra("emotionalId", -1);
		this.emotionalWord = this.currentIntent.getStringExtra("emotionalWord");
		this.fromPage = this.currentIntent.getStringExtra("fromPage");
		if ("android.intent.action.SEARCH".equals(this.currentIntent.getAction())) {
			Bundle appData = this.currentIntent.getBundleExtra("app_data");
			String str = this.currentIntent.getStringExtra("query");
			// The extra-data key of a SEARCH intent takes precedence; the wordType in app_data is
			// used only when it is missing.
			this.wordType = this.currentIntent.getStringExtra("intent_extra_data_key");
			if (appData != null) {
				this.fromPage = appData.getString("fromPage");
				if (this.wordType == null) {
					this.wordType = appData.getString("wordType");
				}
			} else {
				this.fromPage = "unknown";
			}
			if (str != null)
				str = Uri.decode(str.trim());
			if (StringUtil.isEmpty(str))
				return;

			this.query = str;
			resetResults();
		} else {
			this.wordType = this.currentIntent.getStringExtra("wordType");
			resetResults();
		}
		if (this.query != null) {
			if (this.emotionalId <= 0)
				this.fromPage = (this.fromPage + "|Q" + this.query);
			if (this.wordType == null) {
				this.wordType = "input";
			}
			if (this.emotionalId <= 0)
				StatLogger.logSearch(this.query, this.wordType,
						this.fromPage);
		}
	}

	/**
	 * Each call returns the page to its loading state and starts over from offset 0. A history row
	 * is written only for a non-null query outside emotional mode. The title header, which is
	 * added only for emotional results, is removed, and the footer removed at the end of the
	 * previous list is added again. The adapter is cleared but kept, so later pages append to the
	 * same object.
	 */
	private void resetResults() {
		if (this.query != null) {
			this.searchBox.setText(this.query);
			if (this.emotionalId <= 0) {
				String str = this.query;
				ContentValues values = new ContentValues();
				values.put("timestamp", Long.valueOf(System
						.currentTimeMillis()));
				values.put("keyword", str);
				getContentResolver().insert(SearchHistoryProvider.CONTENT_URI, values);
			}
		}

		this.categoryContainer.removeAllViews();
		this.categoryScroll.setVisibility(View.GONE);
		this.categoryTitle.setVisibility(View.GONE);
		this.resultHeader.setVisibility(View.GONE);
		this.listView.setVisibility(View.GONE);
		this.relatedFrame.setVisibility(View.GONE);
		this.networkErrorView.setVisibility(View.GONE);
		this.emptyView.setVisibility(View.GONE);
		this.loadingView.setVisibility(View.VISIBLE);
		this.resultContainer.setVisibility(View.VISIBLE);
		this.resultContainer.setBackgroundColor(getResources().getColor(R.color.themebackground));
		this.resultContent.setBackgroundDrawable(null);
		this.resultContent.setBackgroundColor(getResources().getColor(R.color.themebackground));
		if (this.listView.getHeaderViewsCount() > 0) {
			this.listView.removeHeaderView(this.titleHeader);
		}
		if (this.listView.getFooterViewsCount() == 0) {
			this.listView.addFooterView(this.footerView);
		}
		// Clearing noMoreData here is what lets requestPage post again after an earlier list ran
		// out.
		this.offset = 0;
		this.noMoreData = false;
		this.isScrolling = false;
		if (this.adapter != null) {
			this.adapter.clear();
			this.listView.setAdapter(this.adapter);
		}
		requestPage();
	}

	/**
	 * Posts one page of pageSize items starting at offset; with pageSize 10 and offset 20, it asks
	 * for the third page. Category mode posts with code 205 and text search with code 201. Nothing
	 * is posted once noMoreData is set or when no mode applies.
	 */
	final void requestPage() {
		if (this.categoryId > 0) {
			if ((this.categoryId > 0) && (!this.noMoreData)) {
				this.dataLoader.postItemsByCategoryId(this.categoryId, this.offset,
						this.pageSize,
						205, this.messageHandler);
				this.requestedOffset = this.offset;
			}
		} else if (this.emotionalId > 0) {
			if ((this.emotionalId > 0) && (!this.noMoreData)) {
				this.dataLoader.postEmotionalResult(this.emotionalId, this.offset, this.pageSize, this.messageHandler);
				this.requestedOffset = this.offset;
			}
		} else if ((this.query != null) && (!this.noMoreData)) {
			this.dataLoader.postSearchResult(this.query, this.offset, this.pageSize,
					201, this.messageHandler);
			this.requestedOffset = this.offset;
		}
	}

	/**
	 * Returns the cached thumbnail for the app, or the default icon while none is cached. The
	 * loaded flag keeps an icon from being requested more than once until onStop clears it for
	 * queued entries. While scrolling, a new pair is queued; once the queue already holds 8, the
	 * oldest is sent before the new one is added, so it never grows past 8.
	 */
	public final Drawable loadIcon(String iconUrl, int appId) {
		CachedIcon icon = DrawableCache.getInstance().get("app_icon_" + appId);
		Drawable thumbnail = icon.thumbnail;
		if (thumbnail == null) {
			thumbnail = DrawableCache.getInstance().getDefaultIcon(this.context);
			if ((iconUrl != null) && (!StringUtil.isEmpty(iconUrl))) {
				if (!this.isScrolling) {
					if (!icon.loaded) {
						this.dataLoader.requestImage(iconUrl, appId,
								203,
								this.messageHandler);
						icon.timestamp = System.currentTimeMillis();
						icon.loaded = true;
					}
				} else {
					Pair pair = new Pair(iconUrl, appId);
					if (!this.pendingIcons.contains(pair)) {
						if (this.pendingIcons.size() > 7) {
							Pair first = (Pair) this.pendingIcons.remove(0);
							this.dataLoader.requestImage(
									(String) first.first,
									((Integer) first.second)
											.intValue(),
									203,
									this.messageHandler);
						}
						this.pendingIcons.add(pair);
						icon.timestamp = System.currentTimeMillis();
						icon.loaded = true;
					}
				}
			}
		}
		return thumbnail;
	}

	/**
	 * Keeps the first child of the strip and replaces the rest with one view per related word.
	 * Backgrounds alternate by index, so three words get a, b, a. The strip is then scrolled back
	 * to its start.
	 */
	private void showCategories() {
		if (this.categoryContainer.getChildCount() > 0)
			this.categoryContainer.removeViews(1, -1 + this.categoryContainer.getChildCount());
		for (int index = 0; index < this.relatedWords.size(); index++) {
			TextView wordView = (TextView) LayoutInflater
					.from(this.context).inflate(R.layout.item_category,
							null, false);
			wordView.setText((CharSequence) this.relatedWords.get(index));
			wordView
					.setOnClickListener(new RelatedWordClickListener(this));
			if (index % 2 == 0)
				wordView
						.setBackgroundResource(R.drawable.category_item_selector_a);
			else
				wordView
						.setBackgroundResource(R.drawable.category_item_selector_b);
			this.categoryContainer.addView(wordView);
		}
		this.categoryScroll.smoothScrollTo(this.categoryScroll.getLeft(), 0);
	}

	/**
	 * Wraps the suggestions into centered horizontal rows. Each row is the screen width minus the
	 * two 5dp margins, each word takes its text width plus 20dp, and each placed word uses up that
	 * width plus 10dp. At density 2 on a 720px screen, a row is 700px, and a 100px word is 140px
	 * wide and leaves 700 - 160 = 540px.
	 */
	private void showSuggestions() {
		float density = getResources().getDisplayMetrics().density;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		this.relatedPanel.removeAllViews();
		LinearLayout viewGroup = null;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = ((int) (5.0F * density));
		params.rightMargin = ((int) (5.0F * density));
		params.topMargin = ((int) (5.0F * density));
		params.bottomMargin = ((int) (5.0F * density));
		params.gravity = Gravity.CENTER;
		int rowWidth = screenWidth - (params.leftMargin + params.rightMargin);
		int rowstart = 0;
		while (rowstart < this.suggestions.size()) {
			viewGroup = new LinearLayout(this);
			viewGroup.setOrientation(LinearLayout.HORIZONTAL);
			viewGroup.setLayoutParams(params);
			viewGroup.setGravity(Gravity.CENTER_HORIZONTAL);
			int remaining = rowWidth;
			int column = rowstart;
			for (; ; ) {
				if (column >= this.suggestions.size())
					break;
				TextView wordView = (TextView) LayoutInflater.from(
						this.context).inflate(R.layout.activity_search_hover, viewGroup, false);
				wordView.setText((CharSequence) this.suggestions.get(column));
				int wordWidth = (int) (wordView.getPaint().measureText(
						(String) this.suggestions.get(column)) + 20.0F * density);
				// When a word doesn't fit and the row already holds words, the row ends and that
				// word starts the next row. Because a word on an empty row is always placed, each
				// row takes at least one word and the outer loop always advances.
				if (remaining <= wordWidth) {
					// a word wider than a whole row gets a row of its own
					if (remaining != rowWidth)
						break;
					// The word is narrowed to the row width so it stays on the screen.
					if (rowWidth < wordWidth)
						wordView.setWidth(rowWidth);
					wordView.setOnClickListener(new ResultSuggestionClickListener(this));
					wordView.setOnTouchListener(new WordTouchListener(this));
					viewGroup.addView(wordView);
					column = column + 1;
					break;
				}
				wordView.setOnClickListener(new QuerySuggestionClickListener(this));
				viewGroup.addView(wordView);
				column = column + 1;
				remaining = (int) (remaining - (wordWidth + 10.0F * density));

			}
			this.relatedPanel.addView(viewGroup);
			rowstart = column;
		}
	}

	/**
	 * Dispatches a finished request by its code. The last request parameter is parsed according to
	 * the current mode and stored as the response id or query, and each case compares that value
	 * with the current one first. When params is null, the values from the previous response are
	 * kept.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected final void handleMessage(Message msg) {
		RequestTask task = (RequestTask) msg.obj;
		if (task.params != null) {
			String value = ((NameValuePair) task.params
					.get(task.params.size() - 1)).getValue();
			if (this.categoryId > 0) {
				this.responseCategoryId = AppDetailRepository
						.parseId(value);
			} else if (this.emotionalId > 0) {
				this.responseEmotionalId = AppDetailRepository
						.parseItemId(value);
			} else {
				this.responseQuery = AppDetailRepository
						.parseQuery(value);
			}
		}
		switch (task.code) {
		case 201:
			if (StringUtil.isSame(this.responseQuery, this.query)) {
				// A parse result with fewer than two elements counts as a failed page, and total
				// and appList are then reset to 0 and null.
				Object[] parsed = AppDetailRepository.parseListPage(this.context,
						(String) task.result);
				int total;
				if ((parsed != null) && (parsed.length >= 2)) {
					total = (Integer) parsed[0];
					this.appList = (ArrayList) parsed[1];
				} else {
					total = 0;
					this.appList = null;
				}
				if (this.appList != null) {
					if (this.appList.size() >= 0) {
						AppUtils.refreshDownloads(this.context, this.appList);
						// Only the first non-empty page sets the white background and the count
						// header and asks for related keywords with type 10, which arrive as code
						// 202.
						if ((this.appList.size() > 0) && (this.offset == 0)) {
							this.resultContent.setBackgroundColor(
									getResources().getColor(android.R.color.white));
							this.resultHeader.setVisibility(View.VISIBLE);
							this.resultCountText.setText(this.context.getString(
									R.string.find_app_count, Integer.valueOf(total)));
							if (this.query != null) {
								this.dataLoader.postKeywordQuery(10,
										this.query, this.pageSize,
										202, this.messageHandler);
							}
						}
						if (this.adapter == null) {
							this.adapter = new ResultAdapter(this,
									this.appList);
							this.listView.setAdapter(this.adapter);
						} else {
							int size = this.appList.size();
							// Appending with change notification off and notifying once afterwards
							// redraws the list once per page instead of once per row.
							this.adapter.setNotifyOnChange(false);
							for (int index = 0; index < size; index++)
								this.adapter.add(this.appList.get(index));
							this.adapter.setNotifyOnChange(true);
							this.adapter.notifyDataSetChanged();
						}

						// offset advances even when the page is empty; that case also sets
						// noMoreData and removes the footer.
						this.offset = this.offset + this.pageSize;
						if (this.appList.size() == 0) {
							this.noMoreData = true;
							if (this.listView.getAdapter() != null)
								this.listView.removeFooterView(this.footerView);
						}
					}
					// If no rows exist at all, emotional mode shows the empty view, and a text
					// query instead asks for suggestions with type 11 and code 204; the loading
					// view stays up until that answer arrives.
					if ((this.listView.getAdapter() != null)
							&& (this.listView.getAdapter().isEmpty())) {
						if (this.emotionalId > 0) {
							this.resultContent.setBackgroundColor(getResources().getColor(android.R.color.white));
							this.resultContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
							this.emptyView.setVisibility(View.VISIBLE);
							this.loadingView.setVisibility(View.GONE);
							break;
						}

						if (this.query != null) {
							this.dataLoader.postKeywordQuery(11, this.query, this.pageSize, 204, this.messageHandler);
						}
						break;
					}

					if (this.resultContainer.getVisibility() == View.GONE) {
						this.resultContainer.setVisibility(View.VISIBLE);
						this.relatedFrame.setVisibility(View.GONE);
					}
					this.listView.setVisibility(View.VISIBLE);
					this.loadingView.setVisibility(View.GONE);
					// With 10 or fewer rows, the next page is requested at once. For example, a
					// first page of 5 moves offset to 10 and asks again; an empty reply then sets
					// noMoreData, and the following requestPage posts nothing.
					if (this.adapter.getCount() <= 10) {
						showGuideIfNeeded();
						requestPage();
					}
					break;
				}
				// A failed page after an adapter exists, even one kept from an earlier search,
				// ends paging; without an adapter the network error view replaces the results.
				if (this.adapter != null) {
					this.noMoreData = true;
					this.listView.removeFooterView(this.footerView);
					break;
				}
				this.networkErrorView.setVisibility(View.VISIBLE);
				this.resultContent.setBackgroundDrawable(null);
				this.resultContainer.setVisibility(View.GONE);
			}
			break;
		case 202:
			if (StringUtil.isSame(this.responseQuery, this.query)) {
				// The strip is shown only when the result container is already visible; a hidden
				// container is made visible instead.
				this.relatedWords = AppDetailRepository.parseKeywords((String) task.result);
				if ((this.relatedWords != null) && (this.relatedWords.size() > 0)) {
					if (this.resultContainer.getVisibility() == View.GONE) {
						this.resultContainer.setVisibility(View.VISIBLE);
					} else if (this.categoryScroll.getVisibility() == View.GONE) {
						this.categoryScroll.setVisibility(View.VISIBLE);
						this.resultContent.setBackgroundResource(R.drawable.themebackground);
					}
					showCategories();
				}
			}
			break;
		case 203:
			byte[] bytes = ((ByteBuffer) task.result).array();
			// task.extra carries the app id that was passed to requestImage.
			this.imageDecoder.enqueue(bytes, task.extra, "app_icon_");
			break;
		case 204:
			// A non-empty suggestion list replaces the result container with the related frame. An
			// empty list shows the empty view, and a null list, meaning the parse failed, shows
			// the network error view.
			this.resultContent.setBackgroundColor(getResources().getColor(android.R.color.white));
			if (StringUtil.isSame(this.responseQuery, this.query)) {
				this.suggestions = AppDetailRepository.parseKeywords((String) task.result);
				if (this.suggestions != null) {
					if (this.suggestions.size() > 0) {
						showSuggestions();
						this.relatedFrame.setVisibility(View.VISIBLE);
						this.resultContent.setBackgroundDrawable(null);
						this.resultContainer.setVisibility(View.GONE);
						this.networkErrorView.setVisibility(View.GONE);
						break;
					}

					if (this.resultContainer.getVisibility() == View.GONE)
						this.resultContainer.setVisibility(View.VISIBLE);
					this.resultContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
					this.emptyView.setVisibility(View.VISIBLE);
					this.loadingView.setVisibility(View.GONE);
					break;
				}
				this.networkErrorView.setVisibility(View.VISIBLE);
				this.resultContent.setBackgroundDrawable(null);
				this.resultContainer.setVisibility(View.GONE);
				this.relatedFrame.setVisibility(View.GONE);
			}
			break;
		case 205:
			// Category pages follow the same flow as code 201 but have no count header and no
			// keyword request. The title is filled once per reset, because resetResults hides it
			// and this runs only while it is hidden.
			if (this.responseCategoryId == this.categoryId) {
				this.appList = AppDetailRepository.parseAppList(this.context, (String) task.result);
				if (this.appList != null) {
					if (this.appList.size() >= 0) {
						AppUtils.refreshDownloads(this.context, this.appList);
						if ((this.appList.size() > 0) && (this.offset == 0)) {
							this.resultContent.setBackgroundColor(
									getResources().getColor(android.R.color.white));
							if (this.categoryTitle.getVisibility() == View.GONE) {
								this.categoryTitle.setVisibility(View.VISIBLE);
								if (this.parentCategory != null) {
									String title = this.context
											.getString(R.string.category_title,
													this.parentCategory, this.categoryName);
									// The part of the title up to and including ">" is light blue,
									// and the part from two characters after it is white. Without
									// ">", indexOf gives -1, so the first span is empty and the
									// second starts at index 1.
									int separator = title.indexOf(">");
									SpannableString styledTitle = new SpannableString(title);
									styledTitle.setSpan(
											new ForegroundColorSpan(getResources()
													.getColor(R.color.light_blue)), 0,
											separator + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									styledTitle.setSpan(
											new ForegroundColorSpan(getResources()
													.getColor(android.R.color.white)),
											separator + 2, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									this.categoryTitle.setText(styledTitle);
								} else {
									this.categoryTitle.setText(this.categoryName);
								}
								this.resultContent.setBackgroundResource(R.drawable.themebackground);
							}
						}
						if (this.adapter == null) {
							this.adapter = new ResultAdapter(this,
									this.appList);
							this.listView.setAdapter(this.adapter);
						} else {
							int size = this.appList.size();
							this.adapter.setNotifyOnChange(false);
							for (int index = 0; index < size; index++)
								this.adapter.add(this.appList.get(index));
							this.adapter.setNotifyOnChange(true);
							this.adapter.notifyDataSetChanged();
						}

						this.offset = this.offset + this.pageSize;
						if (this.appList.size() == 0) {
							this.noMoreData = true;
							if (this.listView.getAdapter() != null)
								this.listView.removeFooterView(this.footerView);
						}
					}
					if ((this.listView.getAdapter() != null)
							&& (this.listView.getAdapter().isEmpty())) {
						this.resultContent.setBackgroundColor(
								getResources().getColor(android.R.color.white));
						this.resultContainer.setBackgroundColor(
								getResources().getColor(android.R.color.white));
						this.emptyView.setVisibility(View.VISIBLE);
						this.loadingView.setVisibility(View.GONE);
						break;
					}

					if (this.resultContainer.getVisibility() == View.GONE) {
						this.resultContainer.setVisibility(View.VISIBLE);
						this.relatedFrame.setVisibility(View.GONE);
						this.networkErrorView.setVisibility(View.GONE);
					}
					this.listView.setVisibility(View.VISIBLE);
					this.loadingView.setVisibility(View.GONE);
					if (this.adapter.getCount() <= 10) {
						showGuideIfNeeded();
						requestPage();
					}
					break;
				}
				if (this.adapter != null) {
					this.noMoreData = true;
					this.listView.removeFooterView(this.footerView);
					break;
				}
				this.networkErrorView.setVisibility(View.VISIBLE);
				this.resultContent.setBackgroundDrawable(null);
				this.resultContainer.setVisibility(View.GONE);
			}
			break;
		case 206:
			// Author apps and other apps arrive together in one response, so noMoreData is always
			// set here and no second page is requested.
			if (this.responseEmotionalId == this.emotionalId) {
				Object[] parsed = AppDetailRepository
						.parseSearchPage(this.context, (String) task.result);
				ArrayList otherApps;
				ArrayList authorApps;
				// Only elements 2 and 3 are kept; a result with fewer than four elements is
				// treated as a failure.
				if ((parsed != null) && (parsed.length >= 4)) {
					((Integer) parsed[0]).intValue();
					((Integer) parsed[1]).intValue();
					authorApps = (ArrayList) parsed[2];
					otherApps = (ArrayList) parsed[3];
				} else {
					otherApps = null;
					authorApps = null;
				}
				if (authorApps != null) {
					if (authorApps.size() >= 0) {
						AppUtils.refreshDownloads(this.context, authorApps);
						AppUtils.refreshDownloads(this.context, otherApps);
						// The title header is added only when there are author apps; resetResults
						// removes it again.
						if (authorApps.size() > 0) {
							this.resultContent.setBackgroundColor(
									getResources().getColor(android.R.color.white));
							((TextView) this.titleHeader
									.findViewById(R.id.result_item_header_tip))
									.setText(
											this.context.getString(R.string.find_author_apps));
							this.listView.addHeaderView(this.titleHeader);
						}

						// a null entry separates the two lists
						if ((otherApps != null)
								&& (otherApps.size() > 0)) {
							authorApps.add(null);
							authorApps.addAll(otherApps);
						}
						if (this.adapter == null) {
							this.adapter = new ResultAdapter(this,
									authorApps);
							this.listView.setAdapter(this.adapter);
						} else {
							int size = authorApps.size();
							this.adapter.setNotifyOnChange(false);
							for (int index = 0; index < size; index++)
								this.adapter.add(authorApps.get(index));
							this.adapter.setNotifyOnChange(true);
							this.adapter.notifyDataSetChanged();
						}

						this.noMoreData = true;

						if (this.listView.getAdapter() != null)
							this.listView.removeFooterView(this.footerView);
					}
					if ((this.listView.getAdapter() != null)
							&& (this.listView.getAdapter().isEmpty())) {
						this.resultContent.setBackgroundColor(
								getResources().getColor(android.R.color.white));
						this.resultContainer.setBackgroundColor(
								getResources().getColor(android.R.color.white));
						this.emptyView.setVisibility(View.VISIBLE);
						this.loadingView.setVisibility(View.GONE);
						break;
					}

					if (this.resultContainer.getVisibility() == View.GONE) {
						this.resultContainer.setVisibility(View.VISIBLE);
						this.relatedFrame.setVisibility(View.GONE);
						this.networkErrorView.setVisibility(View.GONE);
					}
					this.listView.setVisibility(View.VISIBLE);
					this.loadingView.setVisibility(View.GONE);
					showGuideIfNeeded();
					break;
				}
				if (this.adapter != null) {
					this.noMoreData = true;
					this.listView.removeFooterView(this.footerView);
					break;
				}
				this.networkErrorView.setVisibility(View.VISIBLE);
				this.resultContent.setBackgroundDrawable(null);
				this.resultContainer.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The preference defaults to true and is set to false before the guide starts, so it opens
	 * only once; it is checked from codes 201, 205 and 206.
	 */
	private void showGuideIfNeeded() {
		this.showGuide = PrefUtil.getBoolean(this.context,
				"result_page_has_showed", true);
		if (this.showGuide) {
			PrefUtil.putBoolean(this.context, "result_page_has_showed", false);
			Intent intent = new Intent();
			intent.setClass(this.context, ActivityGuide.class);
			intent.putExtra("currentPage", this.pageName);
			startActivity(intent);
		}
	}

	/**
	 * Clicks on the back button finish after logging, clicks on the search box open search, and
	 * retry is handed to the superclass.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			StatLogger.logEvent(this.pageName,
					this.fromPage, "normalButtonClick", "back");
			finish();
			break;
		case R.id.search_hint:
			onSearchRequested();
			StatLogger.logEvent(this.pageName,
					this.fromPage, "normalButtonClick",
					"sub_search_box");
			break;
		case R.id.tryagain_button:
			super.onClick(view);
			break;
		default:
			break;
		}
	}
}
