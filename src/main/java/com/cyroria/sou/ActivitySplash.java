/*
 * Runs the launch screen: it shows one of four promotional images, applies a stored custom logo
 * and starts setup before opening the main screen. onCreate stores the SouApplication, starts
 * SplashProgressTask and sets a delay of 250 ms on Wi-Fi or 500 ms otherwise. It then posts
 * message 105 to SplashHandler and may start SplashDelayTask. The static helpers and the final
 * step methods act on this activity's package fields. Once the frames are done, a null location
 * opens the main screen directly. A set location waits for the location dialog instead, and the
 * proceeded flag makes the switch happen once.
 */
package com.cyroria.sou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;

import com.a.a.b;
import com.baidu.location.o;
import com.cyroria.sou.log.LogService;
import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.model.Notice;
import com.cyroria.sou.parser.AppDetailRepository;
import com.cyroria.sou.request.RequestTask;
import com.cyroria.sou.util.AppUtils;
import com.cyroria.sou.util.NetworkUtil;
import com.cyroria.sou.util.StringUtil;

import java.io.File;
import java.nio.ByteBuffer;

public class ActivitySplash extends HttpServiceSupportForActivity {

	// 进入主界面
	static void startMainActivity(ActivitySplash splash) {
		// The splash finishes right after starting the main screen, so it does not stay behind in
		// the back stack.
		Intent intent = new Intent(splash, ActivityMainNative.class);
		intent.setAction("android.intent.action.View");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		splash.startActivity(intent);
		splash.finish();
	}

	// 初始化日志
	static void initLog(ActivitySplash splash) {
		// Reads the context stored in onCreate, so this only works after onCreate has run.
		Context context = splash.context;
		splash.context.getPackageManager();
		AppUtils.init(context);
		LogService.start();
		StatLogger.logLaunch(splash.pageName);
	}

	static void initAnalytics(ActivitySplash splash) {
		b.c(splash.context);
		b.d(splash.context);
	}

	static void initLocationListeners(ActivitySplash splash) {
		// The listeners are stored on the application so that startLocation can register them.
		// initLocation calls this first for that reason.
		splash.app.locationListener = new SplashLocationListener(splash);
		splash.app.notifyListener = new SplashLocationCallback(splash);
	}

	// 配置并启动定位
	static void startLocation(ActivitySplash splash) {
		// Settings are applied before the final call. The two listeners registered here are the
		// ones stored by initLocationListeners.
		splash.app.locationClient.c(splash.getString(R.string.app_name));
		splash.app.locationClient.a("gcj02");
		splash.app.locationClient.b("country|province|city|district|street|street_number");
		splash.app.locationClient.a(o.Background);
		splash.app.locationClient.a(splash.app.locationListener);
		splash.app.locationClient.a(splash.app.notifyListener);
		splash.app.locationClient.a();
	}

	// 请求失败时再请求一次
	static void requestLocation(ActivitySplash splash) {
		if (splash.app.locationClient.c() != 0) {
			splash.app.locationClient.c();
		}
	}

	static void sendLocation(ActivitySplash splash) {
		// Posts the location through messageHandler, then sets ready before the last call on the
		// location client.
		splash.dataLoader.postSetAddress(splash.location, splash.messageHandler);
		splash.ready = true;
		splash.app.locationClient.b();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG3, "onCreate.....");
		context = this;

		pageName = "splash";
		fromPage = "launcher";
		app = (SouApplication) getApplication();

		SplashProgressTask task = new SplashProgressTask(this);
		task.execute();

		setContentView(R.layout.splash);
		ImageView image = (ImageView) findViewById(R.id.slogan);

		// 显示不同的图片
		int count = app.getShowedCount();
		// The show count modulo 4 cycles through the four images. For example, a count of 6 gives
		// index 2, which is promote3.
		int index = count % 4;
		if (index == 0) {
			image.setImageResource(R.drawable.promote1);
		} else if (index == 1) {
			image.setImageResource(R.drawable.promote2);
		} else if (index == 2) {
			image.setImageResource(R.drawable.promote3);
		} else {
			image.setImageResource(R.drawable.promote4);
		}

		// 首先显示本地Logo
		final String fileName = context.getFilesDir() + File.separator
				+ "customer_logo.png";
		// A logo saved earlier in the app's private files directory becomes the background
		// straight away, before any network result.
		File logoFile = new File(fileName);
		if (logoFile.exists()) {
			Drawable drawable = Drawable.createFromPath(fileName);
			app.setBackground(drawable);
		}

		if (NetworkUtil.isWifiConnected(context)) {
			splashDelay = 250L;
		} else {
			splashDelay = 500L;
		}

		// Message 105 starts SplashHandler's work, which runs after splashDelay has been chosen.
		handler.sendEmptyMessage(105);

		// The application is marked as searched before SplashDelayTask starts.
		if (NetworkUtil.shouldAutoSearch(context)) {
			app.markSearched();
			new SplashDelayTask(this).execute();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the back key's down event is consumed; its up event and all other keys reach the
		// superclass.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// 不允许后退按键
				return true;
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG3, "onResume...");
		paused = false;
		// a location dialog held back while paused is shown now
		if (location != null && !proceeded) {
			showLocationDialog();
		}
		b.b(this);
		StatLogger.logPageStart(pageName, fromPage);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG3, "onPause...");
		// Cleared again in onResume, which also shows a location dialog that is still pending.
		paused = true;
		b.a(this);
		StatLogger.logPageEnd(pageName, fromPage);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onSearchRequested() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	// 准备缓存目录
	final void initCache() {
		// mkdirs also creates any missing parents, and its result is ignored when the directory
		// already exists.
		new File(AppConstants.cacheRoot).mkdirs();
	}

	final void initStats() {
		initLog(this);
		initAnalytics(this);
	}

	final void initLocation() {
		initLocationListeners(this);
		startLocation(this);
	}

	final void onInitDone() {
		sendLocation(this);
	}

	// The frames are done: the location is asked for once more, and the main screen opens unless
	// the location dialog waits for the user.
	final void onAnimationDone() {
		requestLocation(this);
		if (location == null) {
			proceedToMain();
		}
	}

	// Whichever path comes first opens the main screen, and only once.
	final void proceedToMain() {
		if (!proceeded) {
			proceeded = true;
			startMainActivity(this);
		}
	}

	final void showLocationDialog() {
		// onCreateDialog ignores the id and builds the same dialog for it. The OK button and
		// cancelling share one SplashDialogListener.
		showDialog(112);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		SplashDialogListener listener = new SplashDialogListener(this);
		return new AlertDialog.Builder(this).setTitle(R.string.user_provide_location_title)
				.setMessage(R.string.user_provide_location)
				.setPositiveButton(R.string.ok, listener).setOnCancelListener(listener).create();
	}

	@Override
	protected final void handleMessage(Message msg) {
		RequestTask task = (RequestTask) msg.obj;
		// 104 replaces the app data and 109 sets the search hint. A 107 notice may start the logo
		// download, which answers as 108.
		switch (task.code) {
		case 104:
			app.pushHistory(AppDetailRepository.parseStringList((String) task.result));
			break;

		case 107:
			Notice logoInfo = AppDetailRepository.parseNotice((String) task.result);
			// The logo address is the notice's bgUrl. It is fetched only when the notice's result
			// is true and the address is non-blank.
			if (logoInfo != null && logoInfo.result && logoInfo.bgUrl != null
					&& !StringUtil.isBlank(logoInfo.bgUrl)) {
				// 请求图片
				dataLoader.requestImage(logoInfo.bgUrl, 0,
						108, messageHandler);
			}
			break;

		case 108:
			// The 108 reply holds the image bytes in a ByteBuffer with a backing array, and the
			// whole array is decoded. A failed decode gives null and leaves the current logo in
			// place.
			ByteBuffer result = (ByteBuffer) task.result;
			byte[] buffer = result.array();
			Bitmap bitmap = BitmapFactory
					.decodeByteArray(buffer, 0, buffer.length);
			// 图片不为空，设置为Logo
			if (bitmap != null) {
				Drawable drawable = new BitmapDrawable(bitmap);
				app.setLogo(drawable);
				drawable.setCallback(null);
			}
			break;

		case 109:
			app.setQuery(AppDetailRepository.parseHint((String) task.result));
			break;
		}
	}

	Context context;
	Handler handler = new SplashHandler(this);
	SouApplication app;
	String splashUrl;
	long splashDelay;
	/**
	 * Set once sendLocation has posted the location.
	 */
	boolean ready;
	boolean paused;
	/**
	 * Guards proceedToMain so the main screen is started at most once.
	 */
	boolean proceeded;
	/**
	 * Null while no location is known. When it is set, onAnimationDone and onResume take the
	 * dialog path instead of opening the main screen.
	 */
	String location;
	private static final String TAG3 = ActivitySplash.class.getSimpleName();

}
