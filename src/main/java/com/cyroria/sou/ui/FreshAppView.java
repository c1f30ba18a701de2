/*
 * Shows one fresh-app entry in an inflated layout that callers take from getContentView. initViews
 * must run before showApp, since it creates the loader, the FreshAppHandler and every view
 * reference. showApp fills in the name, version and scenario, takes the icon from DrawableCache or
 * requests it as code 402, and turns a "$" in the description into the tappable app name. The icon
 * reply reaches handleMessage through the handler, which decodes, caches and shows it.
 */
package com.cyroria.sou.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroria.sou.ActivityFreshApps;
import com.cyroria.sou.ActivityScrollDetail;
import com.cyroria.sou.R;
import com.cyroria.sou.model.AppItem;
import com.cyroria.sou.model.CachedIcon;
import com.cyroria.sou.request.ApiRequest;
import com.cyroria.sou.request.RequestTask;
import com.cyroria.sou.util.DeviceUtil;
import com.cyroria.sou.util.DrawableCache;
import com.cyroria.sou.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * 应用详情
 * 
 */
public class FreshAppView extends View {

	private static final String TAG = FreshAppView.class.getSimpleName();
	private LayoutInflater inflater;
	Context context;
	// 视图的RootView
	private View rootView;
	// 交互的handler
	private Handler handler;
	// 启动的activity
	String activityId;
	// 应用信息
	AppItem app;
	// view控制SCALE
	private float scale;
	private TextView summaryView;
	private TextView extraView;
	private ImageView arrowView;
	TextView linkTextView;
	private View container;
	private ImageView iconView;
	private TextView nameView;
	private TextView versionView;
	private ImageView thumbView;
	private ApiRequest loader;
	int position;
	private ClickableSpan linkSpan;
	/**
	 * Set to "appFresh" only when hosted in ActivityFreshApps; otherwise it stays null and the
	 * fromPage extra begins with "null".
	 */
	String pageName;

	public FreshAppView(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.screen_item_app_fresh, null, false);
		rootView.setVisibility(View.VISIBLE);
	}

	public final void initViews() {
		this.loader = ApiRequest.getInstance(context);
		this.handler = new FreshAppHandler(this);
		if (context instanceof ActivityFreshApps) {
			this.pageName = "appFresh";
			this.activityId = ((ActivityFreshApps) context).getFromPage();
		}

		this.scale = DeviceUtil.getDensity(context);
		this.summaryView = (TextView) rootView
				.findViewById(R.id.tv_blog_summary);
		this.extraView = (TextView) rootView.findViewById(R.id.tv_blog_source);
		this.arrowView = (ImageView) rootView.findViewById(R.id.iv_expand);
		this.linkTextView = (TextView) rootView.findViewById(R.id.tv_intro);
		this.container = rootView.findViewById(R.id.layout_app_summary);
		this.iconView = (ImageView) rootView.findViewById(R.id.fresh_app_icon);
		this.nameView = (TextView) rootView.findViewById(R.id.tv_blog_title);
		this.versionView = (TextView) rootView.findViewById(R.id.tv_version);
		this.thumbView = (ImageView) rootView.findViewById(R.id.snapshot);
		container.setOnClickListener(new AppSummaryClickListener(this));
		arrowView.setOnClickListener(new ExpandClickListener(this));
		this.thumbView.setOnClickListener(new SnapshotClickListener(this));
	}

	public final View getContentView() {
		return rootView;
	}
	
	/**
	 * A null app is ignored and the previous app stays shown.
	 */
	public final void showApp(AppItem app) {
		if (app == null) {
			return;
		}
		this.app = app;
		// A reused view starts its description scrolled back to the top.
		this.linkTextView.scrollTo(0,0);
		this.extraView.setVisibility(View.GONE);
		
		// 显示应用名
		this.nameView.setText(app.name);
		// 显示版本号
		this.versionView.setText(context.getString(R.string.app_item_version,
				app.versionName));
		Drawable bitmap = null;
		String url = app.iconUrl;
		if (url != null && !StringUtil.isEmpty(url)) {
			int key = app.id;
			CachedIcon cachedImage = DrawableCache.getInstance().get(
					"app_icon_" + key);
			bitmap = cachedImage.thumbnail;
			if (bitmap == null && url != null && !StringUtil.isEmpty(url)) {
				// An entry whose loaded flag is already set is not requested again, even while its
				// reply is still pending, so one request goes out per cache entry.
				if (cachedImage.loaded)
					;
				else {
					// 402: 图标
					loader.requestImage(url, key, 402,
							handler);
					cachedImage.timestamp = System.currentTimeMillis();
					cachedImage.loaded = true;
				}
			}
		}
		final Intent it = new Intent();
		it.setClassName(context,
				ActivityScrollDetail.class.getName());
		// For an app named Foo hosted in ActivityFreshApps this reads "appFresh|AFoo".
		it.putExtra("fromPage", pageName + "|A" + app.name);
		it.putExtra("app", this.app);
		 
		linkSpan = new DetailLinkSpan(this, it);
		
		// "$" 处替换为应用名并设为可点击
		int index = app.description.indexOf("$");
		// Only the first "$" is replaced: "Try $ now" with the name Foo becomes "Try Foo now",
		// with the span covering indexes 4 to 7.
		if (index >= 0) {
			linkSpan = new AppNameSpan(this);
			SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
			spanBuilder.append(app.description.substring(0, index));
			spanBuilder.append(app.name);
			// Inclusive-exclusive keeps the description tail, appended next, outside the span.
			spanBuilder.setSpan(linkSpan, index, spanBuilder.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spanBuilder.append(app.description.substring(index + 1,
					app.description.length()));
			linkTextView.setText(spanBuilder);
			// Clickable spans only respond to taps once LinkMovementMethod is installed.
			linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			linkTextView.setText(app.description);
		}
		// With no cached icon this clears the image until the 402 reply sets it.
		iconView.setImageDrawable(bitmap);
		this.summaryView.setText(app.scenario);

	}

	protected final void handleMessage(Message msg) {
		RequestTask task = (RequestTask) msg.obj;
		// Replies carrying another app's id in task.extra are dropped, so a late icon cannot land
		// on a view that now shows a different app.
		if (app != null && app.id != task.extra) {
			return;
		}
		switch (task.code) {
		// 402: 图标
		case 402:
			byte[] ic = ((ByteBuffer) task.result).array();
			Bitmap icon = BitmapFactory.decodeByteArray(ic, 0, ic.length);
			// A failed decode leaves the icon unchanged and caches nothing.
			if (icon != null) {
				Drawable iconDrawable = new BitmapDrawable(icon);
				// Stored under the same key showApp reads, so the next showing of this app uses it
				// without a request.
				DrawableCache
						.getInstance()
						.put("app_icon_" + task.extra,
								iconDrawable);
				iconView.setImageDrawable(iconDrawable);
			}
		}

	}
}
