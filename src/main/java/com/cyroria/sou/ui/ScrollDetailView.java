/*
 * Shows one app's detail page in an inflated layout that callers take from getContentView; the
 * View itself only holds state. initViews must run first, as it creates the loader, the
 * DetailHandler and the view references that showApp and onClick use. showApp fills in the fields
 * known from the list item, takes the icon from DrawableCache or requests it, and asks for the
 * full detail. Replies come back through DetailHandler into handleMessage, which fills in size,
 * author and description and requests up to two screenshots.
 */
package com.cyroria.sou.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroria.sou.ActivityScrollDetail;
import com.cyroria.sou.ActivitySnapshotBrowse;
import com.cyroria.sou.R;
import com.cyroria.sou.jump.JumpHelper;
import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.model.CachedIcon;
import com.cyroria.sou.model.ItemDetail;
import com.cyroria.sou.parser.AppDetailRepository;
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
public class ScrollDetailView extends View implements View.OnClickListener {

	private static final String TAG = ScrollDetailView.class.getSimpleName();
	private LayoutInflater inflater;
	Context context;
	// 视图的RootView
	private View rootView;
	// 交互的handler
	private Handler handler;
	// 应用信息
	AppInfo app;

	// UI控制相关
	// 由handler设置的模式
	int mode;
	// view控制SCALE
	private float scale;
	/**
	 * onClick reads this button's tag as the action to run; DetailHandler and DetailChangeListener
	 * rebind it when the download state changes.
	 */
	ImageView stateButton;
	private View infoPanel;
	private ImageView iconView;
	private TextView nameView;
	private TextView countView;
	private ImageView leftSnapshotView;
	private ImageView rightSnapshotView;
	private TextView sizeView;
	private TextView authorView;
	private TextView titleView;
	/**
	 * A tag of "normal" in the layout turns on the three-line collapse with the expand button.
	 */
	TextView descriptionView;
	ImageButton expandButton;
	/**
	 * Sample size 2, set in initViews, decodes screenshots at half width and height: a 1080x1920
	 * image becomes 540x960.
	 */
	private BitmapFactory.Options decodeOptions;
	/**
	 * The screenshots this view owns; each is recycled before the next one for its slot is
	 * decoded.
	 */
	private Bitmap leftBitmap;
	private Bitmap rightBitmap;

	// 是否有两张截图；只有一张时左右显示同一张
	private boolean hasTwoImages;

	private String source;
	private ApiRequest loader;
	private String pageName;
	private String logId;
	/**
	 * Index of the item in the host list, sent with the download broadcasts.
	 */
	int position;

	public ScrollDetailView(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.screen_item_detail, null, false);
		rootView.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds views and click targets. Only when hosted in ActivityScrollDetail does it take the
	 * page name, log id and query used in statistics, and register a listener that rebinds the
	 * state button when that item's download state changes.
	 */
	public final void initViews() {
		this.loader = ApiRequest.getInstance(context);
		this.handler = new DetailHandler(this);
		if (context instanceof ActivityScrollDetail) {
			this.pageName = "scrollDetail";
			this.logId = ((ActivityScrollDetail) context).getFromPage();
			this.source = ((ActivityScrollDetail) context).getQuery();
			((ActivityScrollDetail) context)
					.addItemListener(new DetailChangeListener(this));
		}
		this.scale = DeviceUtil.getDensity(context);

		this.infoPanel = rootView.findViewById(R.id.layout_operation);
		this.iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
		this.nameView = (TextView) rootView.findViewById(R.id.detail_app_name);
		this.countView = (TextView) rootView.findViewById(R.id.detail_count);

		this.stateButton = (ImageView) rootView
				.findViewById(R.id.detail_snapshot);
		this.leftSnapshotView = (ImageView) rootView
				.findViewById(R.id.image_screen_left);
		this.rightSnapshotView = (ImageView) rootView
				.findViewById(R.id.image_screen_right);

		this.sizeView = (TextView) rootView.findViewById(R.id.detail_size);
		this.authorView = (TextView) rootView.findViewById(R.id.detail_author);
		this.titleView = (TextView) rootView.findViewById(R.id.detail_title);
		this.descriptionView = (TextView) rootView
				.findViewById(R.id.detail_description);
		this.expandButton = (ImageButton) rootView
				.findViewById(R.id.detail_expand);
		iconView.setOnClickListener(this);
		stateButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);
		leftSnapshotView.setOnClickListener(this);
		rightSnapshotView.setOnClickListener(this);
		// Stays empty until showApp binds the app's state.
		stateButton.setImageDrawable(null);
		if (this.descriptionView.getTag().equals("normal")) {
			// The task waits off the main thread for the description's layout and then reveals the
			// expand button past three lines; THREAD_POOL_EXECUTOR keeps it from queueing behind
			// other AsyncTasks.
			new LayoutWaitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		this.decodeOptions = new BitmapFactory.Options();
		this.decodeOptions.inSampleSize = 2;
	}

	public final View getContentView() {
		return rootView;
	}

	/**
	 * A null app is ignored and the previous app stays shown.
	 */
	public final void showApp(AppInfo app, int position) {
		if (app == null) {
			return;
		}
		this.app = app;
		this.position = position;
		this.infoPanel.setVisibility(View.VISIBLE);
		String url = app.iconUrl;
		Drawable bitmap = null;
		if (url != null && !StringUtil.isEmpty(url)) {
			int key = app.id;
			CachedIcon cachedImage = DrawableCache.getInstance().get(
					"app_icon_" + key);
			bitmap = cachedImage.thumbnail;
			if (bitmap == null && url != null && !StringUtil.isEmpty(url)) {
				// An entry whose loaded flag is set is not requested again, so repeated showApp
				// calls for one app send a single 504 request.
				if (cachedImage.loaded)
					;
				else {
					// 504: 图标
					loader.requestImage(url, key, 504,
							handler);
					cachedImage.timestamp = System.currentTimeMillis();
					cachedImage.loaded = true;
				}
			}
		}
		// Without a cached icon the previous drawable stays until the 504 reply replaces it.
		if (bitmap != null) {
			iconView.setImageDrawable(bitmap);

		}

		nameView.setText(app.name);
		countView.setText(context.getString(R.string.app_item_download_count,
				app.downloadCount));
		sizeView.setText(context.getString(R.string.app_item_version, app.versionName));
		titleView.setText(context.getString(R.string.prompt_title, app.name));
		JumpHelper.bindItemIcon(this.app, stateButton);
		if (this.app != null) {
			// The detail reply comes back as code 501 with this id in task.extra.
			loader.postNativeDetail(this.app.id, handler);
		}
	}

	// 显示单个应用时的事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_snapshot:
			// An untagged state button, or no app, ignores the tap.
			if (v.getTag() != null && app != null) {
				String tag = (String) v.getTag();
				JumpHelper
						.handleItemAction(context, handler, source, app, tag, -1);
			}
			break;
		case R.id.image_screen_left:
		case R.id.image_screen_right:
		case R.id.iv_icon:
			if (app != null) {
				// The icon and both screenshots open the same browser; fromPage reads
				// "scrollDetail|AFoo" for an app named Foo, or "null|AFoo" outside
				// ActivityScrollDetail.
				Intent it = new Intent();
				it.setClassName(context,
						ActivitySnapshotBrowse.class.getName());
				it.putExtra("app", app);
				it.putExtra("fromPage", pageName + "|A" + app.name);
				context.startActivity(it);

				// 统计图片浏览
				StatLogger.logEvent(pageName, logId, "snapshotClick", source + "|"
						+ app.id + "|" + app.name + "|" + app.label);
			}
			break;
		case R.id.detail_expand:
			// Raising the limit to the full line count shows the whole text, and hiding the button
			// makes this a one-way expand.
			int maxLines = descriptionView.getLineCount();
			descriptionView.setMaxLines(maxLines);
			expandButton.setVisibility(View.GONE);

			StatLogger.logEvent(pageName, logId, "normalButtonClick", "detail_more");
			break;
		default:
			break;
		}
	}

	protected final void handleMessage(Message msg) {
		RequestTask task = (RequestTask) msg.obj;
		// Replies tagged with another app's id are dropped, so a late reply for an earlier item
		// cannot overwrite this one.
		if (app != null && app.id != task.extra) {
			return;
		}
		switch (task.code) {
		// 501: 应用详情
		case 501:
			String response = (String) task.result;
			ItemDetail detail = AppDetailRepository.parseItemDetail(response);
			if (detail != null) {
				// A detail for another id, or the first detail, replaces app; for the same id only
				// a non-empty downloadUrl is merged, keeping the list item's other fields.
				if (app == null || detail.id != app.id) {
					app = detail;
				} else {
					if (!StringUtil.isEmpty(detail.downloadUrl)) {
						app.downloadUrl = detail.downloadUrl;
					}
				}

				String[] images = detail.snapshotUrls;
				int id = detail.id;

				// Two or more URLs request the first two as 502 (left) and 503 (right); a single
				// URL requests only 502, and the left branch mirrors it on the right. An empty or
				// missing list leaves hasTwoImages and both slots as they were.
				if (images != null && images.length > 0) {
					if (images.length >= 2) {
						// 有两张或者以上截图
						hasTwoImages = true;
						loader.requestImage(images[0], id,
								502, handler);
						loader.requestImage(images[1], id,
								503, handler);
					} else if (images.length < 2) {
						// 少于2张
						hasTwoImages = false;
						loader.requestImage(images[0], id,
								502, handler);
					}
				}
				// 显示下载安装数量
				countView.setText(context.getString(
						R.string.app_item_download_count, detail.downloadCount));
				sizeView.setText(context.getString(
						R.string.app_item_version, detail.versionName));
				// An empty author falls back to the unknown-author string inside the same
				// template.
				if (!StringUtil.isEmpty(detail.author)) {
					authorView.setText(context.getString(
							R.string.app_item_author, detail.author));
				} else {
					authorView.setText(context
							.getString(R.string.app_item_author,
									context.getString(R.string.unknow_author)));
				}

				// 显示详情和可行按钮
				String text = context.getString(R.string.detail_message,
						detail.description);

				descriptionView.setText(text);
				// In "normal" layouts a description longer than three lines is cut to three and
				// the expand button is shown.
				if (descriptionView.getTag().equals("normal")) {
					if (descriptionView.getLineCount() <= 3) {
						// 无需展开
					} else {
						descriptionView.setMaxLines(3);
						// 应用简述超出3行，需要展开
						expandButton.setVisibility(View.VISIBLE);
					}
				}
				// 使用跑马灯
				countView.setSelected(true);
			}
			break;
		// 504: 图标
		case 504:
			// The ByteBuffer's backing array is decoded whole; a failed decode leaves the icon as
			// it was and caches nothing.
			byte[] ic = ((ByteBuffer) task.result).array();
			Bitmap icon = BitmapFactory.decodeByteArray(ic, 0, ic.length);
			if (icon != null) {
				Drawable iconDrawable = new BitmapDrawable(icon);
				DrawableCache
						.getInstance()
						.put("app_icon_" + task.extra,
								iconDrawable);
				iconView.setImageDrawable(iconDrawable);
			}
			break;
		// 502: 左侧截图
		case 502:
			// The previous left screenshot is recycled to free its pixels before the new one is
			// decoded.
			if (leftBitmap != null) {
				// With one image the right slot shows this bitmap too; it lets go before the recycle.
				Drawable shownRight = rightSnapshotView.getDrawable();
				if (shownRight instanceof BitmapDrawable && ((BitmapDrawable) shownRight).getBitmap() == leftBitmap) {
					rightSnapshotView.setImageDrawable(null);
				}
				leftBitmap.recycle();
			}
			byte[] bytesLeft = ((ByteBuffer) task.result).array();
			leftBitmap = BitmapFactory.decodeByteArray(bytesLeft, 0,
					bytesLeft.length, decodeOptions);
			if (leftBitmap != null) {
				// Landscape images are turned 90 degrees to fit the portrait slots: a 960x540
				// decode becomes 540x960.
				if(leftBitmap.getWidth()>leftBitmap.getHeight()){
					Matrix matrix = new Matrix();
					matrix.setRotate(90);
					leftBitmap = Bitmap.createBitmap(leftBitmap, 0, 0, leftBitmap.getWidth(), leftBitmap.getHeight(), matrix, true);				
				}
				leftSnapshotView.setImageBitmap(leftBitmap);
				leftSnapshotView.setTag("left");
				// With a single screenshot the right slot shows this same bitmap.
				if (!hasTwoImages) {
					rightSnapshotView.setImageBitmap(leftBitmap);
					rightSnapshotView.setTag("right");
				}
			}
			break;
		// 503: 右侧截图
		case 503:
			// Recycled before its replacement is decoded, as for the left slot.
			if (rightBitmap != null) {
				rightBitmap.recycle();
			}
			byte[] bytesRight = ((ByteBuffer) task.result).array();
			rightBitmap = BitmapFactory.decodeByteArray(bytesRight, 0,
					bytesRight.length, decodeOptions);
			if (rightBitmap != null) {
				if(rightBitmap.getWidth()>rightBitmap.getHeight()){
					Matrix matrix = new Matrix();
					matrix.setRotate(90);
					rightBitmap = Bitmap.createBitmap(rightBitmap, 0, 0, rightBitmap.getWidth(), rightBitmap.getHeight(), matrix, true);				
				}				
				rightSnapshotView.setImageBitmap(rightBitmap);
				rightSnapshotView.setTag("right");
			}
			break;
		}

	}
}
