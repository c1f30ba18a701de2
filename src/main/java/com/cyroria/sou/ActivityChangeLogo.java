/*
 * Shows a horizontal strip of selectable logos, fetched one page at a time. requestLogos asks for
 * pageSize entries starting at pageOffset unless an empty page has already set allLoaded. A 120
 * reply is parsed into name and URL pairs: a default logo is added first when the strip is empty,
 * then one placeholder view per pair under a running view id, and each image is requested with
 * code 121 keyed by that id. 121 replies go to LogoDecodeTask. logoViews maps view ids to their
 * ImageViews, so replies and onDestroy can find them.
 */
package com.cyroria.sou;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.agent.AnalyticsAgent;
import com.cyroria.sou.model.Pair;
import com.cyroria.sou.request.RequestTask;
import com.cyroria.sou.parser.AppDetailRepository;
import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.util.StringUtil;

import java.util.ArrayList;

public class ActivityChangeLogo extends HttpServiceSupportForActivity {
    private static final String TAG = ActivityChangeLogo.class.getSimpleName();
	private HorizontalScrollView logoScroll;
	private LinearLayout logoContainer;
	private Intent intent;
	Context context;
	/**
	 * Keys are view ids from nextViewId. Id 0 is always the default logo, whose tag ends in
	 * "-logo"; the others are tagged with their bare id.
	 */
	SparseArray logoViews = new SparseArray();
	private boolean allLoaded;
	// true while a page of logos is being asked for
	boolean loading;
	/**
	 * Advances by pageSize after each parsed reply, including an empty one: after two pages the
	 * next request starts at 20.
	 */
	private int pageOffset = 0;
	private int pageSize = 10;
	/**
	 * Shared counter for view ids and image-request keys. The default logo takes 0, and a first
	 * page of ten pairs takes 1 to 10.
	 */
	private int nextViewId = 0;
	/**
	 * onDestroy leaves the view with this id unrecycled.
	 */
	int selectedId = 0;
	
	private View.OnClickListener logoClickListener = new LogoItemClickListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate...");
		context = this;
		intent = getIntent();
		pageName = "changeLogo";
		setContentView(R.layout.change_logo_view);
		progressView = findViewById(R.id.progressView);
		errorView = findViewById(R.id.errorView);
		networkErrorView = findViewById(R.id.networkErrorView);
		logoScroll = (HorizontalScrollView) findViewById(R.id.logo_scroll);
		logoScroll.getViewTreeObserver().addOnScrollChangedListener(new LogoScrollListener(this, logoScroll));
		logoContainer = (LinearLayout) findViewById(R.id.logo_container);
		loadLogos();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent...");
        this.intent = intent;
        loadLogos();
    }

    private void loadLogos() {
        fromPage = intent.getStringExtra("fromPage");
		requestLogos();
    }

    @Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume.....");
		AnalyticsAgent.onResume(this);
		StatLogger.logPageStart(pageName, fromPage);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause.....");
		AnalyticsAgent.onPause(this);
		StatLogger.logPageEnd(pageName, fromPage);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop...");
	}
	
	/**
	 * Any touch that no child view consumes closes the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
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
		Log.d(TAG, "onDestroy...");
		if (logoContainer != null) {
			logoContainer.removeAllViews();
		}
		// Ids only count up from 0, so keys run from 0 to size-1 with no gaps and index i is a
		// valid key. The loop starts at 1 to skip the default logo and also skips selectedId. Only
		// views whose tag contains "-" have their bitmap recycled, and any error while recycling
		// is swallowed.
		if (logoViews != null) {
			int size = logoViews.size();
			for (int i = 1; i < size; i++) {
				if (i == selectedId) continue;
				Drawable d = null;
				if (logoViews.get(i) != null && ((ImageView)logoViews.get(i)).getTag() != null && ((String)((ImageView)logoViews.get(i)).getTag()).contains("-")) {
					d = ((ImageView)logoViews.get(i)).getDrawable();
				}
				if (d != null && d instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable)d;
					try {
						bitmapDrawable.getBitmap().recycle();
					} catch (Throwable e) {
					}
				}
			}
			logoViews.clear();
		}
	}
	
	/**
	 * loading stays true until a 120 reply clears it; it is cleared before parsing, so a failed
	 * reply also resets it.
	 */
	final void requestLogos() {
		if (!allLoaded) {
			loading = true;
			dataLoader.postChangeLogo(pageOffset, pageSize, messageHandler);
		}
	}
    @Override
	protected final void handleMessage(Message msg) {
		RequestTask rtask;
		rtask = (RequestTask)msg.obj;
		switch (rtask.code) {
		case 120:
			loading = false;
			final ArrayList logos = AppDetailRepository.parsePairs((String)rtask.result);
			if (logos != null) {
				if (logos.size() < 0) return;
				// The strip has no children only before the first page arrives, so the default
				// entry is added once, ahead of the fetched logos.
				if (logoContainer.getChildCount() == 0) {
					View view = LayoutInflater.from(context).inflate(R.layout.item_logo, null, false);
					ImageView logoImage = (ImageView)view.findViewById(R.id.logo_image);
					TextView logoText = (TextView)view.findViewById(R.id.logo_text);
					logoText.setText("默认球球");
					logoImage.setImageResource(R.drawable.default_logo);
					logoImage.setTag(String.valueOf(nextViewId) + "-" + "logo");
					logoImage.setContentDescription("默认球球");
					logoImage.setOnClickListener(logoClickListener);
					logoContainer.addView(view);
					logoViews.put(nextViewId++, logoImage);
				}
				for (int i = 0; i < logos.size(); i++) {
					final Pair p = (Pair)logos.get(i);
					View view = LayoutInflater.from(context).inflate(R.layout.item_logo, null, false);
					ImageView logoImage = (ImageView)view.findViewById(R.id.logo_image);
					TextView logoText = (TextView)view.findViewById(R.id.logo_text);
					logoText.setText((CharSequence) p.first);
					logoImage.setImageResource(R.drawable.logo_placeholder);
					logoImage.setTag(String.valueOf(nextViewId));
					logoImage.setContentDescription((CharSequence)p.first);
					logoImage.setOnClickListener(logoClickListener);
					logoContainer.addView(view);
					logoViews.put(nextViewId, logoImage);
					// Pairs without an image URL keep the placeholder. For the rest, the view id
					// travels with the 121 request and comes back in rtask.extra.
					if (p != null && p.second != null && !StringUtil.isEmpty((String)p.second)) {
						dataLoader.requestImage((String)p.second, nextViewId, 121, messageHandler);
					}
					// every logo, with or without an image, takes its own view id
					nextViewId++;
				}
				logoScroll.smoothScrollTo(logoScroll.getLeft(), 0);
				pageOffset += pageSize;
				// Only an empty page stops paging. With 25 logos and pageSize 10, the pages hold
				// 10, 10 and 5, and a fourth request returns 0, which sets allLoaded.
				if (logos.size() == 0) {
					allLoaded = true;
				}
				logoScroll.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				networkErrorView.setVisibility(View.GONE);
			} else {
				// pageOffset is not advanced on failure, so a retry asks for the same page again.
				networkErrorView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
			}
			break;
		case 121:
			// The id sent with the image request, which names the ImageView in logoViews that the
			// decoded image belongs to.
			int id = rtask.extra;
			new LogoDecodeTask(this, rtask, id).execute();
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry_button:
			StatLogger.logClick(pageName, fromPage, "normalButtonClick", "retry");
			// Hides the progress view and shows the error view before requesting the page again.
			progressView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			requestLogos();
			break;
		}
		
	}
}
