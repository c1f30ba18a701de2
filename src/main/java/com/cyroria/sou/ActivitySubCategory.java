/*
 * Lists the apps of one category. The first rows are built by hand and added as list headers, and
 * the rest come from an IconListAdapter of AppEntry rows. loadCategory reads the category id, the
 * names and fromPage from the intent, clears the previous headers and adapter rows, and asks for
 * the category. The reply, code 602, builds the header rows, the breadcrumb and the adapter. Icons
 * missing from DrawableCache are requested as code 601 and handed to IconLoadTask. A receiver for
 * four download actions is registered in onCreate and unregistered in onDestroy.
 */
package com.cyroria.sou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.b;
import com.cyroria.sou.jump.JumpHelper;
import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.model.AppEntry;
import com.cyroria.sou.model.CachedIcon;
import com.cyroria.sou.parser.AppDetailRepository;
import com.cyroria.sou.request.RequestTask;
import com.cyroria.sou.util.AppUtils;
import com.cyroria.sou.util.DrawableCache;
import com.cyroria.sou.util.StringUtil;

import java.util.ArrayList;

public class ActivitySubCategory extends HttpServiceSupportForActivity {

	int categoryId;
	String categoryName;

	Context context;
	/**
	 * AppInfo rows of the last page, which become list headers; loadCategory resets this to null
	 * for each category.
	 */
	ArrayList items;
	private IconListAdapter adapter;
	/**
	 * ViewHolders of the header rows, keyed by app id.
	 */
	SparseArray holders = new SparseArray();

	private final int pageSize = 5;

	private Intent intent;

	private String parentCategory;
	/**
	 * Set in onStop and cleared in onResume.
	 */
	private boolean stopped;

	private View rootView;

	private View listContainer;

	private View emptyView2;

	private View footerView;

	private ListView listView;

	private TextView breadcrumb;

	private TextView searchBox;
	private ImageButton backButton;
	private RelativeLayout itemView;
	/**
	 * Holds the last row built; each pass of the 602 loop replaces it together with itemView.
	 */
	private ViewHolder holder;
	private static final String TAG4 = ActivitySubCategory.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG4, "onCreate.....");
		context = this;

		pageName = "subCategory";
		setContentView(R.layout.home);

		rootView = findViewById(R.id.root);
		listContainer = findViewById(R.id.listContainer);
		errorView = findViewById(R.id.netronErrorView);

		loadingView = findViewById(R.id.loadingView);
		listView = (ListView) findViewById(R.id.list);
		emptyView2 = findViewById(R.id.emptyView2);
		breadcrumb = (TextView) findViewById(R.id.breadcrumb);
		searchBox = (TextView) findViewById(R.id.search_box);
		backButton = (ImageButton) findViewById(R.id.back);
		retryButton = (Button) findViewById(R.id.netronRetryButton);
		emptyView = findViewById(R.id.emptyView);

		// Inflated once; loadCategory adds it back when an empty result has removed it.
		footerView = LayoutInflater.from(context).inflate(
				R.layout.list_footer_view, null);

		searchBox.setOnClickListener(this);
		backButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);

		listView.addFooterView(footerView);
		listView.setOnItemClickListener(itemClickListener);

		AppUtils.applyHint(context, searchBox);

		// The four download actions go to downloadReceiver, which must be unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter(
				"download_error");
		filter.addAction("download_complete");
		filter.addAction("download_start");
		filter.addAction("download_cancel");

		registerReceiver(downloadReceiver, filter);

		intent = this.getIntent();
		loadCategory();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG4, "onNewIntent.....");
		this.intent = intent;

		loadCategory();
	}

	private void loadCategory() {
		// A missing extra leaves the id at -1, and then no request is sent.
		categoryId = -1;
		categoryId = intent.getIntExtra("categoryId", categoryId);
		categoryName = intent.getStringExtra("categoryName");
		parentCategory = intent.getStringExtra("parentCategory");
		fromPage = intent.getStringExtra("fromPage");

		loadingView.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		emptyView2.setVisibility(View.GONE);
		// The previous category's featured rows go with it.
		items = null;
		// Position 0 of the wrapping adapter is the first header view itself, so each pass removes
		// one header until none are left.
		while (listView.getHeaderViewsCount() > 0) {
			listView.removeHeaderView(listView.getAdapter().getView(0, null, listView));
		}
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
		// Rows of the previous category are dropped, and the adapter is set again after the header
		// and footer changes.
		if (adapter != null) {
			adapter.clear();
			listView.setAdapter(adapter);
		}
		if (categoryId != -1) {
			dataLoader.postResultByCategoryId(categoryId, messageHandler);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG4, "onResume.....");
		stopped = false;

		b.b(this);
		StatLogger.logPageStart(pageName, fromPage);

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG4, "onPause.....");
		b.a(this);
		StatLogger.logPageEnd(pageName, fromPage);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG4, "onStop.....");
		stopped = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(downloadReceiver);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public boolean onSearchRequested() {
		// The page name goes along as fromPage, so the search screen knows where it was opened
		// from.
		Bundle appSearchData = new Bundle();
		appSearchData.putString("fromPage", pageName);
		startSearch(null, false, appSearchData, false);
		return true;
	}

	@Override
	protected final void handleMessage(Message msg) {
		RequestTask task = (RequestTask) msg.obj;
		ArrayList info = null;
		switch (task.code) {
		case 601:
			new IconLoadTask(this, task).execute();
			break;
		// 完成一次请求以后
		case 602:
			info = null;

			Object[] result = AppDetailRepository.parseAppsPage(context,
					(String) task.result);
			// A null or short result leaves info null, which leads to the empty view further down.
			if (result != null && result.length >= 2) {

				items = (ArrayList) result[0];
				info = (ArrayList) result[1];
			}

			if (items != null && items.size() > 0) {

				// 刷新一下状态
				AppUtils.refreshDownloads(context, items);

				Drawable thumbnail = null;
				int count = items.size();
				for (int index = 0; index < count; index++) {
					thumbnail = null;
					AppInfo item = (AppInfo) items.get(index);
					itemView = (RelativeLayout) LayoutInflater.from(context)
							.inflate(R.layout.listitem_app, null);

					// Each row is tagged with its index plus a suffix. One clickListener serves
					// the rows, thumbnails and containers, and the suffix tells the parts apart.
					itemView.setTag(index + "-itemClick");
					itemView.setOnClickListener(clickListener);
					// 初始化View，并设置ViewHolder
					holder = new ViewHolder();

					holder.thumbnail = (ImageView) itemView
							.findViewById(R.id.thumbnail);
					holder.title = (TextView) itemView.findViewById(R.id.title);

					holder.countText = (TextView) itemView
							.findViewById(R.id.count);
					holder.summaryText = (TextView) itemView
							.findViewById(R.id.summary);

					holder.icon = (ImageView) itemView
							.findViewById(R.id.action_icon);

					holder.container = itemView
							.findViewById(R.id.container_layout);

					holder.thumbnail.setOnClickListener(clickListener);
					holder.container.setOnClickListener(clickListener);

					// 有图标地址时，从缓存取图标，没有则请求
					if (item.iconUrl != null && !StringUtil.isBlank(item.iconUrl)) {
						// 检查缓存
						final String url = item.iconUrl;
						final int itemId = item.id;
						// The key is built from the app id; for example, id 42 gives
						// "app_icon_42".
						final String cacheKey = "app_icon_" + itemId;
						final CachedIcon cachedIcon = DrawableCache.getInstance().get(cacheKey);
						thumbnail = cachedIcon.thumbnail;
						if (thumbnail == null) {
							if (url != null && !StringUtil.isBlank(url)) {
								// 防止重复载入
								if (!cachedIcon.loaded) {
									dataLoader.requestImage(url, itemId,
											601,
											messageHandler);
									cachedIcon.timestamp = System
											.currentTimeMillis();
									cachedIcon.loaded = true;
								}
							}
						}
					}

					holder.thumbnail.setTag(index + "-snapshot");
					if (thumbnail != null) {
						holder.thumbnail.setImageDrawable(thumbnail);
						thumbnail.setCallback(null);
					} else {
						holder.thumbnail
								.setImageResource(R.drawable.ic_search_category_default);
					}

					holder.title.setText(item.name);

					// Fills the download_count format string with the app's download count.
					holder.countText.setText(context.getString(
							R.string.download_count, item.downloadCount));

					holder.summaryText.setText(item.summary);

					JumpHelper.bindItemState(context, index, item,
							holder.container, holder.icon, false);

					// Keyed by app id, so when two rows share an id, only the last holder is kept.
					holders.put(item.id, holder);

					// 显示出来

					listView.addHeaderView(itemView);
				}

				// The breadcrumb is only filled while it is hidden, so later replies leave it
				// unchanged.
				if (breadcrumb.getVisibility() == View.GONE) {
					breadcrumb.setVisibility(View.VISIBLE);
					if (parentCategory != null) {
						String text = context.getString(
								R.string.breadcrumb_text, parentCategory,
								categoryName);
						// For a text like "Games > Puzzle", the position of ">" is 6. Characters 0
						// through 6 turn orange, the white span starts at 8 to cover "Puzzle", and
						// the space at 7 keeps the default color.
						int dotIndex = text.indexOf(">");
						SpannableString ss = new SpannableString(text);

						ss.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.orange)), 0, dotIndex + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ss.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										android.R.color.white)),
								dotIndex + 2, text.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						breadcrumb.setText(ss);
					} else {
						breadcrumb.setText(categoryName);
					}
				}
			}

			// 更新列表
			if (info != null) {
				// The first reply creates the adapter. Later replies append all entries with
				// notifications off, then send one refresh.
				if (adapter == null) {
					adapter = new IconListAdapter(this, info, true);
					listView.setAdapter(adapter);
				} else {
					int count = info.size();
					adapter.setNotifyOnChange(false);
					for (int i = 0; i < count; i++) {
						adapter.add((AppEntry) info.get(i));
					}
					adapter.setNotifyOnChange(true);
					adapter.notifyDataSetChanged();
				}

				// 隐藏加载提示
				if (listView.getAdapter() != null
						&& listView.getAdapter().isEmpty()) {
					rootView.setBackgroundColor(getResources().getColor(
							android.R.color.white));
					listContainer.setBackgroundColor(getResources().getColor(
							android.R.color.white));
					listView.removeFooterView(footerView);
					emptyView2.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
				} else {
					if (listContainer.getVisibility() == View.GONE) {
						listContainer.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
					rootView.setBackgroundResource(R.drawable.listbac);
					listContainer.setBackgroundResource(R.drawable.listbac);
					listView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
				}
			} else {
				// Without entry data, the whole list is hidden and emptyView is shown instead.
				rootView.setBackgroundColor(getResources().getColor(
						android.R.color.white));
				emptyView.setVisibility(View.VISIBLE);
				listContainer.setVisibility(View.GONE);
			}

			break;
		}
	}

	Handler handler = new ProgressHandler(this);
	private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
	private AdapterView.OnItemClickListener itemClickListener = new SubCategoryClickListener(
			this);
	// 点击事件
	private View.OnClickListener clickListener = new ItemClickListener(this);

	@Override
	public void onClick(View view) {
		// Retry goes to the base class, which hides the error view and shows loading. Back closes
		// the screen, and the search box opens search.
		switch (view.getId()) {
		case R.id.netronRetryButton:
			super.onClick(view);
			break;
		case R.id.back:
			StatLogger.logEvent(pageName, fromPage, "normalButtonClick", "back");
			this.finish();
			break;
		case R.id.search_box:
			this.onSearchRequested();
			StatLogger.logEvent(pageName, fromPage, "normalButtonClick",
					"sub_search_box");
			break;
		}
	}

}
