package com.cyroria.sou.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cyroria.sou.HttpServiceSupportForActivity;
import com.cyroria.sou.request.ApiRequest;
import com.cyroria.sou.request.RequestManager;
import com.cyroria.sou.util.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Uploads the lines buffered by StatLogger every 30 seconds, one numbered batch at a time.
 */
public class LogService extends Service {
	private static final long PERIOD = 30 * 1000L;

	private static Timer timer;
	private static long batchIndex;

	@Override
	public void onCreate() {
		super.onCreate();
		start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Starts the periodic flushing; does nothing when it already runs. */
	public static synchronized void start() {
		if (timer == null) {
			timer = new Timer("LogService", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					flush();
				}
			}, PERIOD, PERIOD);
		}
	}

	/** Flushes once more, then stops the flushing and the service. */
	public static void stop() {
		synchronized (LogService.class) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		flush();
		Context ctx = AppUtils.getContext();
		if (ctx != null) {
			ctx.stopService(new Intent(ctx, LogService.class));
		}
	}

	/**
	 * Posts the buffered lines as one batch. They stay buffered while there is no context yet or
	 * while requests are being dropped.
	 */
	private static synchronized void flush() {
		Context ctx = AppUtils.getContext();
		if (ctx == null || HttpServiceSupportForActivity.stopped) {
			return;
		}
		String content = StatLogger.drain();
		if (content != null) {
			RequestManager.getInstance(ctx).postReport(ApiRequest.getInstance(ctx).buildLog(content, batchIndex++));
		}
	}
}
