/*
 * Shows an app's screenshots in a swipeable gallery, with a row of dots that marks the current
 * one. On create or on a new intent, the AppInfo in the "app" extra drives a request. Its reply
 * reaches handleMessage as code 301, holding a list of image addresses. Each address then gets its
 * own image request, coded 302 plus its position, so the code of each reply gives back the slot it
 * fills. The drawables array is sized to that list, and onDestroy recycles its bitmaps.
 */
package com.cyroria.sou;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.a.a.b;
import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.parser.AppDetailRepository;
import com.cyroria.sou.request.RequestTask;
import com.cyroria.sou.util.AppUtils;

import java.util.ArrayList;

public class ActivitySnapshotBrowse extends HttpServiceSupportForActivity {

	Gallery gallery;
	LinearLayout indicatorLayout;

	/**
	 * Created with one slot per screenshot when a non-empty 301 list arrives; every slot starts
	 * null.
	 */
	Drawable[] drawables;
	/**
	 * Number of screenshots in the last non-empty list; it is left unchanged when the list is
	 * empty or missing.
	 */
	int count;
	/**
	 * Reset to 0 on each new list, so the first dot is drawn focused.
	 */
	int selectedIndex;

	SnapshotAdapter adapter;

	private AppInfo app;

	private Intent intent;

	private Context context;
	
	private static final String TAG2 = ActivitySnapshotBrowse.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG2, "onCreate...");
		context = this;
		intent = this.getIntent();
		pageName = "snapshot";
		setContentView(R.layout.gallery);
		errorView = findViewById(R.id.netronErrorView);
		// 加载提示
		loadingView = findViewById(R.id.loadingView);

		gallery = (Gallery) findViewById(R.id.gallery);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
		retryButton = (Button) findViewById(R.id.netronRetryButton);

		emptyView = findViewById(R.id.emptyView);

		retryButton.setOnClickListener(this);

		adapter = new SnapshotAdapter(this, context);
		gallery.setAdapter(adapter);

		gallery.setOnItemSelectedListener(new PageIndicatorListener(this));
		loadFromIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		this.intent = intent;
		loadFromIntent();
	}

	/**
	 * Called from both onCreate and onNewIntent; onNewIntent swaps the stored intent first, so the
	 * newest extras win. fromPage is kept for the page start and end logging.
	 */
	private void loadFromIntent() {
		app = (AppInfo) intent.getSerializableExtra("app");
		fromPage = intent.getStringExtra("fromPage");
		loadSnapshots();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG2, "onResume.....");
		b.b(this);
		StatLogger.logPageStart(pageName, fromPage);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG2, "onPause.....");
		b.a(this);
		StatLogger.logPageEnd(pageName, fromPage);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG2, "onStop...");
	}

	@Override
	public boolean onSearchRequested() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG2, "onDestroy...");

		// 一定要回收图片
		if (drawables != null) {
			int length = drawables.length;
			for (int i = 0; i < length; i++) {
				Drawable drawable = drawables[i];
				if (drawable != null && drawable instanceof BitmapDrawable) {
					BitmapDrawable bd = (BitmapDrawable) drawable;
					// Errors are swallowed per bitmap, so one failure does not stop the rest of
					// the array from being recycled.
					try {
						bd.getBitmap().recycle();
					} catch (Throwable t) {
					}
				}
			}
		}

	}

	private void loadSnapshots() {
		// Without an app in the intent no request is sent, and the loading view stays as the
		// layout left it.
		if (app == null) {
			return ;
		}
		// The reply comes back through messageHandler to handleMessage as code 301.
		dataLoader.postSnapshotsUrl(app.id, messageHandler);
	}

	@Override
	protected final void handleMessage(Message msg) {
		// Every message here carries a RequestTask; its code tells which request answered.
		RequestTask task = (RequestTask) msg.obj;
		
		switch (task.code) {
		case 301:
			ArrayList<String> snapshots = AppDetailRepository
					.parseStringArray((String) task.result);
			// A null parse result shows the empty view, while a non-null but empty list shows a
			// toast and closes the screen.
			if (snapshots == null) {
				emptyView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			} else {
				int size = snapshots.size();
				if (size > 0) {
					// Example: three addresses give count 3, a three-slot array and three dots
					// with the first focused, plus image requests coded 302, 303 and 304.
					count = size;
					drawables = new Drawable[count];
					selectedIndex = 0;
					// Dots from an earlier list are removed so that a reload does not stack a
					// second row.
					indicatorLayout.removeAllViews();
					for (int i = 0; i < count; i++) {

						ImageView image = new ImageView(this);
						if (i == selectedIndex) {
							image.setBackgroundResource(R.drawable.page_indicator_focused);
						} else {
							image.setBackgroundResource(R.drawable.page_indicator_unfocused);
						}

						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						// Margins are in pixels: 5 on each side between dots.
						params.setMargins(5, 0, 5, 0);
						image.setLayoutParams(params);

						indicatorLayout.addView(image);

						String snapshot = snapshots.get(i);
						// 对于每张图片进行新的下载请求
						dataLoader.requestImage(snapshot, i,
								302 + i,
								messageHandler);
					}
				} else {
					// 提示
					AppUtils.showToast(context, R.string.no_snapshot);
					this.finish();
				}
			}
			break;
		default:
			// 每一张图片下载完成后，刷新显示
			int index = task.code - 302;
			// Any code other than 301 is taken as an image reply. For example, code 304 gives
			// index 2, the third slot.
			SnapshotBitmapLoader loader = new SnapshotBitmapLoader(this, task,
					index);
			loader.execute();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the retry button is handled: it hides the error view, shows loading again and asks
		// for the list once more.
		switch (view.getId()) {
		case R.id.netronRetryButton:
			StatLogger.logEvent(pageName, fromPage, "normalButtonClick", "retry");
			errorView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadSnapshots();
			break;
		}
	}

}
