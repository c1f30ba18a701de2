package com.cyroria.sou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.cyroria.sou.downloads.DownloadService;
import com.cyroria.sou.request.RequestTask;
import com.cyroria.sou.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.SearchServer;

/**
 * The host's part for the tests and the start example: the search server stand-in on a free port,
 * the device's HTTP proxy pointed at it and its certificate trusted, media that plays, a main
 * looper that runs while replies arrive, and the activities the app starts.
 */
final class Host {
	static SearchServer server;

	/** Starts the stand-in once per test JVM and points the device's proxy at it. */
	static SearchServer server() {
		// each test's providers open their own databases, which are never closed
		dalvik.system.CloseGuard.setEnabled(false);
		if (server == null) {
			server = new SearchServer(0);
			server.start();
			try (FileInputStream in = new FileInputStream("stubs/server/data/" + SearchServer.TLS_STORE)) {
				KeyStore store = KeyStore.getInstance("PKCS12");
				store.load(in, SearchServer.TLS_PASSWORD);
				TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trust.init(store);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, trust.getTrustManagers(), null);
				HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		return server;
	}

	/** Runs the main looper for about the given time while background replies arrive. */
	static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static boolean until(java.util.function.BooleanSupplier condition) {
		return until(condition, 10000);
	}

	/** Runs the main looper until the condition holds, for at most the given time. */
	static boolean until(java.util.function.BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			settle(50);
		}
		return true;
	}

	/** A reply as the request layer hands it to a screen; a param names what it answers. */
	static Message reply(int code, Object result, String... param) {
		RequestTask task = new RequestTask();
		task.code = code;
		task.result = result;
		if (param.length > 0) {
			task.params = new ArrayList();
			task.params.add(new BasicNameValuePair("param", param[0]));
		}
		return Message.obtain(null, 1, task);
	}

	/** The main screen as the splash opens it, after the splash has handed the app's context on. */
	static ActivityMainNative main() {
		AppUtils.init(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMainNative.class)
				.setAction("android.intent.action.View");
		return Robolectric.buildActivity(ActivityMainNative.class, intent).setup().get();
	}

	/** Runs the download service the app asked for, as the system does: one instance takes every start. */
	static void runStartedService() {
		ServiceController<DownloadService> service = null;
		int startId = 0;
		Intent start;
		while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (DownloadService.class.getName().equals(start.getComponent().getClassName())) {
				if (service == null) {
					service = Robolectric.buildService(DownloadService.class, start).create();
				}
				service.startCommand(0, ++startId);
			}
		}
	}

	/** The next activity the app started, or null. */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the activity with the requests it sends held back, so that a test's own replies come first. */
	static <T extends Activity> T openHeld(Class<T> type, Intent intent) {
		HttpServiceSupportForActivity.stopped = true;
		try {
			return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
		} finally {
			HttpServiceSupportForActivity.stopped = false;
		}
	}

	/** Opens the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Draws the activity's window into a PNG file. */
	static File screenshot(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
