/*
 * Shows the detail page of one app. loadApp takes the app from an AppInfo extra or an appId extra
 * and posts a detail request. handleMessage parses the code 501 reply, keeps or replaces app,
 * requests up to two snapshots (codes 502 and 503) and the icon (504) if it is not cached, then
 * fills the views. Replies 502 to 504 decode image bytes into the snapshot and icon views. A
 * receiver for download broadcasts is registered in onCreate and removed in onDestroy, which also
 * recycles the tagged snapshot bitmaps.
 */
package com.cyroria.sou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.agent.AnalyticsAgent;
import com.cyroria.sou.jump.JumpHelper;
import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.model.CachedIcon;
import com.cyroria.sou.model.ItemDetail;
import com.cyroria.sou.parser.AppDetailRepository;
import com.cyroria.sou.util.AppUtils;
import com.cyroria.sou.util.DrawableCache;
import com.cyroria.sou.util.StringUtil;

import java.nio.ByteBuffer;

public class ActivityNativeDetail extends HttpServiceSupportForActivity {

	private static final String TAG = ActivityNativeDetail.class
			.getSimpleName();

	private View rootView;
	private View infoView;
	private ImageView iconView;
	private TextView titleView;
	private TextView subtitleView;
	private TextView sizeView;
	private TextView versionView;
	private TextView dateView;
	TextView descriptionView;
	ImageButton expandButton;

	/**
	 * Holds the image_snapshot_1 view. JumpHelper binds its state, and its tag is read when it is
	 * clicked.
	 */
	ImageView stateButton;
	private ImageButton backButton;
	private ImageView snapshotView2;
	private ImageView snapshotView3;

	/**
	 * Fallback id used only when no AppInfo extra is given. It is -1 when absent, and only values
	 * above zero trigger a request.
	 */
	private int appId;
	AppInfo app;
	Context context;

	/**
	 * Set by the 501 reply: true when at least two snapshot URLs exist. It decides whether the 502
	 * image also fills snapshotView3, and whether onDestroy recycles snapshotView3 separately.
	 */
	private boolean hasTwoImages;
	private Intent intent;

	/**
	 * Optional query from the intent, used to prefill search and passed into item actions and
	 * click logs.
	 */
	private String query;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate...");

		context = this;

		pageName = "appDetail";

		setContentView(R.layout.activity_app_detail);

		errorView = findViewById(R.id.header);
		loadingView = findViewById(R.id.layout_loading);
		rootView = findViewById(R.id.layout_root_detail);

		backButton = (ImageButton) findViewById(R.id.button_return);
		retryButton = (Button) findViewById(R.id.button_action);

		infoView = findViewById(R.id.layout_info);
		iconView = (ImageView) findViewById(R.id.image_app_icon);
		titleView = (TextView) findViewById(R.id.text_app_title);
		subtitleView = (TextView) findViewById(R.id.text_app_subtitle);
		stateButton = (ImageView) findViewById(R.id.image_snapshot_1);
		snapshotView2 = (ImageView) findViewById(R.id.image_snapshot_2);
		snapshotView3 = (ImageView) findViewById(R.id.image_snapshot_3);
		sizeView = (TextView) findViewById(R.id.text_size);
		versionView = (TextView) findViewById(R.id.text_version);
		dateView = (TextView) findViewById(R.id.text_date);
		descriptionView = (TextView) findViewById(R.id.text_app_description);
		expandButton = (ImageButton) findViewById(R.id.button_expand_description);

		emptyView = findViewById(R.id.empty_view);

		backButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		iconView.setOnClickListener(this);
		stateButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);
		snapshotView2.setOnClickListener(this);
		snapshotView3.setOnClickListener(this);

		stateButton.setImageDrawable(null);
		// Runs on the shared thread pool executor instead of the serial default executor of
		// AsyncTask.
		LayoutWaitTask wt = new LayoutWaitTask(this);
		wt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// downloadReceiver is a field initializer, so it already exists here. It is unregistered
		// in onDestroy.
		IntentFilter filter = new IntentFilter("download_error");
		filter.addAction("download_complete");
		registerReceiver(downloadReceiver, filter);

		intent = getIntent();
		loadApp();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		this.intent = intent;
		loadApp();
	}

	/**
	 * An AppInfo extra takes precedence over appId, and when neither is usable nothing is
	 * requested. The extra app is held in this.app before the reply arrives, so onResume can bind
	 * its state early.
	 */
	private void loadApp() {
		app = (AppInfo) intent.getSerializableExtra("app");
		appId = intent.getIntExtra("appId", -1);
		query = intent.getStringExtra("query");
		fromPage = intent.getStringExtra("fromPage");
		if (app != null) {
			dataLoader.postNativeDetail(app.id, messageHandler);
		} else if (appId > 0) {
			dataLoader.postNativeDetail(appId, messageHandler);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume.....");
		AnalyticsAgent.onResume(this);
		StatLogger.onPageStart(pageName, fromPage);
		// Rebinds the state view each time the activity returns to the foreground, so it reflects
		// app as it is at that moment.
		if (app != null) {
			JumpHelper.bindItemState(context, -1, app, null, stateButton, true);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause.....");
		AnalyticsAgent.onPause(this);
		StatLogger.onPageEnd(pageName, fromPage);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onSearchRequested() {
		Bundle appSearchData = new Bundle();
		appSearchData.putString("fromPage", pageName);
		this.startSearch(query, false, appSearchData, false);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy...");
		// unregisterReceiver throws if the receiver is not registered, and the catch keeps
		// onDestroy going.
		try {
			unregisterReceiver(downloadReceiver);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// A non-null tag marks that a decoded snapshot was set by the 502 or 503 reply, so only
		// those bitmaps are recycled.
		if (snapshotView2 != null && snapshotView2.getTag() != null) {
			Drawable d = snapshotView2.getDrawable();
			if (d != null && d instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) d;
				try {
					bd.getBitmap().recycle();
				} catch (Throwable e) {

				}
			}
		}

		// with a single snapshot both views share the same bitmap
		if (hasTwoImages && snapshotView3 != null
				&& snapshotView3.getTag() != null) {
			Drawable d = snapshotView3.getDrawable();
			if (d != null && d instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) d;
				try {
					bd.getBitmap().recycle();
				} catch (Throwable e) {

				}
			}
		}
	}

	/**
	 * Passed to JumpHelper.handleItemAction when the state view is clicked.
	 */
	Handler handler = new DownloadHandler(this);

	private BroadcastReceiver downloadReceiver = new DownloadStatusReceiver(this);

	@Override
	protected final void handleMessage(Message msg) {
		com.cyroria.sou.request.RequestTask rt = (com.cyroria.sou.request.RequestTask) msg.obj;
		switch (rt.code) {
		case 501:
			ItemDetail app = AppDetailRepository.parseItemDetail((String) rt.result);
			if (app != null) {
				// ItemDetail is assignable to AppInfo. With the same id, the existing app object
				// is kept and only a non-empty downloadUrl is copied in. For example, extra id 7
				// with detail id 7 keeps the extra, while detail id 9 replaces it. The views below
				// are filled from the parsed detail either way.
				if (this.app != null && app.id == this.app.id) {
					if (!StringUtil.isEmpty(app.downloadUrl)) {

						this.app.downloadUrl = app.downloadUrl;

					}
				} else {
					this.app = app;
				}

				if (app.snapshotUrls != null && app.snapshotUrls.length > 0) {

					// Only the first two URLs are used. With three URLs, images 0 and 1 are
					// requested as 502 and 503. With one URL, only 502 is requested, and it fills
					// both views.
					if (app.snapshotUrls.length >= 2) {
						hasTwoImages = true;
						dataLoader.requestImage(
								app.snapshotUrls[0],
								app.id,
								502,
								messageHandler);
						dataLoader.requestImage(
								app.snapshotUrls[1],
								app.id,
								503,
								messageHandler);
					} else if (app.snapshotUrls.length < 2) {
						hasTwoImages = false;
						dataLoader.requestImage(
								app.snapshotUrls[0],
								app.id,
								502,
								messageHandler);
					}
				}

				AppUtils.updateTaskStatus(context, app);

				infoView.setVisibility(View.VISIBLE);

				String icon = app.iconUrl;
				int id = app.id;

				// The icon cache is keyed by "app_icon_" plus the id. When no thumbnail is cached
				// and none has been requested yet, the icon is fetched as 504 and marked loaded
				// with a timestamp, so a later detail reply does not fetch it again.
				DrawableCache.getInstance();
				CachedIcon cachedIcon = DrawableCache.get("app_icon_"
						+ id);
				Drawable drawable = cachedIcon.thumbnail;
				if (drawable == null) {
					if (icon != null && !StringUtil.isEmpty(icon)
							&& !cachedIcon.loaded) {
						dataLoader.requestImage(icon, app.id,
								504,
								messageHandler);
						cachedIcon.timestamp = System.currentTimeMillis();
						cachedIcon.loaded = true;
					}
				}
				if (drawable != null) {
					iconView.setImageDrawable(drawable);
				}
				titleView.setText(app.name);
				subtitleView.setText(context.getString(R.string.app_download_num,
						app.downloadCount));
				JumpHelper.bindItemState(context, -1, app, null, stateButton, true);

				// The platform Formatter turns the byte count into a readable size with a unit.
				sizeView.setText(context.getString(R.string.app_size,
						Formatter.formatFileSize(context, app.size)));
				if (!StringUtil.isEmpty(app.versionName)) {
					versionView.setText(context.getString(
							R.string.app_version, app.versionName));
				} else {
					// A missing version name falls back to the unknown-version string inside the
					// same format.
					versionView
							.setText(context.getString(R.string.app_version,
									context.getString(R.string.app_version_unknown)));
				}
				dateView.setText(context.getString(R.string.app_release_date,
						app.updateTime));

				String appDescription = context
						.getString(R.string.app_description, app.description);
				descriptionView.setText(appDescription);

				titleView.setSelected(true);
				subtitleView.setSelected(true);
				rootView.setVisibility(View.VISIBLE);
			} else {
				// A failed parse shows the empty view. The loading view is hidden in both cases.
				emptyView.setVisibility(View.VISIBLE);
			}
			loadingView.setVisibility(View.GONE);
			break;
		case 502:

			// array() returns the whole backing array of the buffer, which is decoded as one
			// image. A null bitmap from undecodable bytes leaves the view unchanged.
			byte[] snapshot1Image = ((ByteBuffer) rt.result).array();
			Bitmap bitmap = BitmapFactory.decodeByteArray(snapshot1Image, 0,
					snapshot1Image.length);
			if (bitmap != null) {
				// landscape snapshots are rotated to portrait
				if (bitmap.getWidth() > bitmap.getHeight()) {
					Matrix matrix = new Matrix();
					matrix.setRotate(90);
					// Rotating by 90 degrees swaps the sides, so 800 by 480 becomes 480 by 800.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), matrix, true);
				}
				Drawable drawable = new BitmapDrawable(bitmap);
				snapshotView2.setImageDrawable(drawable);
				snapshotView2.setTag("left");
				// With a single snapshot, the same drawable is shown on both sides.
				if (!hasTwoImages) {
					snapshotView3.setImageDrawable(drawable);
					snapshotView3.setTag("right");
				}
				drawable.setCallback(null);
			}

			break;
		case 503:

			// Same decode and rotation as 502, but for the right-hand view only.
			byte[] snapshot2Image = ((ByteBuffer) rt.result).array();
			Bitmap bitmap2 = BitmapFactory.decodeByteArray(snapshot2Image, 0,
					snapshot2Image.length);
			if (bitmap2 != null) {
				if (bitmap2.getWidth() > bitmap2.getHeight()) {
					Matrix matrix = new Matrix();
					matrix.setRotate(90);
					bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0,
							bitmap2.getWidth(), bitmap2.getHeight(), matrix,
							true);
				}

				Drawable drawable2 = new BitmapDrawable(bitmap2);
				snapshotView3.setImageDrawable(drawable2);
				snapshotView3.setTag("right");
				drawable2.setCallback(null);
			}

			break;
		case 504:

			byte[] icon = ((ByteBuffer) rt.result).array();
			Bitmap iconBitmap = BitmapFactory.decodeByteArray(icon, 0,
					icon.length);
			if (iconBitmap != null) {

				BitmapDrawable drawable = new BitmapDrawable(iconBitmap);
				DrawableCache.getInstance();
				// Cached under "app_icon_" plus rt.extra, the same prefix read in the 501 branch.
				DrawableCache.put("app_icon_" + rt.extra,
						drawable);
				iconView.setImageDrawable(drawable);
			}

			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_return:
			StatLogger.onEvent(pageName, fromPage, "normalButtonClick",
					"return");
			finish();
			break;
		case R.id.image_snapshot_1:
			// Acts only once a tag is set on the view and app is loaded. The tag string is passed
			// to JumpHelper along with the query.
			if (v.getTag() != null && app != null) {
				String tag = (String) v.getTag();
				JumpHelper.handleItemAction(context, handler, query, app, tag, -1);
			}

			break;
		case R.id.button_expand_description:
			// Raising the line limit to the current line count shows the whole description. The
			// expand button is then hidden, so this happens once.
			int newLines = descriptionView.getLineCount();
			descriptionView.setMaxLines(newLines);
			expandButton.setVisibility(View.GONE);
			StatLogger.onEvent(pageName, fromPage, "normalButtonClick",
					"detail_more");
			break;
		case R.id.image_app_icon:
		case R.id.image_snapshot_2:
		case R.id.image_snapshot_3:
			if (app != null) {
				Intent detailIntent = new Intent();
				detailIntent.setClassName(context,
						ActivitySnapshotBrowse.class.getName());
				detailIntent.putExtra("app", app);
				// The fromPage passed to the browser is this page name, then "|A", then the app
				// name, for example "appDetail|AChess".
				detailIntent.putExtra("fromPage", pageName + "|A" + app.name);
				context.startActivity(detailIntent);
				// The click log joins query, id, name and package name with "|". A null query
				// appears as "null".
				StatLogger.onEvent(pageName, fromPage, "snapshotClick",
						query + "|" + app.id + "|" + app.name + "|"
								+ app.packageName);
			}
			break;
		case R.id.button_action:
			super.onClick(v);
			break;

		}
	}

}
