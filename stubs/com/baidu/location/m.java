package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for the location SDK's client: it acts as a device with a fixed position. After start
 * (a()) or a request (c()) it answers every registered listener on the main thread with the
 * SDK's JSON, as the device would; stopping (b()) without a fix notifies the notify listeners.
 */
public final class m {
	/** The answer's result code: 61 is a satellite fix, 161 a network fix. */
	public static int code = 61;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<h> listeners = new ArrayList<h>();
	private final ArrayList<p> notifyListeners = new ArrayList<p>();
	private String product, coorType, addrFields;
	private boolean started, answered;

	public m(Context context) {
	}

	public void c(String productName) {
		product = productName;
	}

	public void a(String coor) {
		coorType = coor;
	}

	public void b(String fields) {
		addrFields = fields;
	}

	public void a(o mode) {
	}

	public void a(h listener) {
		listeners.add(listener);
	}

	public void a(p listener) {
		notifyListeners.add(listener);
	}

	/** Starts the client, which answers with the device's position. */
	public void a() {
		started = true;
		answer();
	}

	/** Asks for a new position; 0 when the request was taken, 1 when the client is not started. */
	public int c() {
		if (!started) {
			return 1;
		}
		answer();
		return 0;
	}

	/** Stops the client. */
	public void b() {
		started = false;
		if (!answered) {
			for (p listener : notifyListeners) {
				listener.a();
			}
		}
	}

	private void answer() {
		final String json = "{\"result\":{\"time\":\"" + System.currentTimeMillis() + "\",\"error\":" + code
				+ "},\"content\":{\"point\":{\"x\":116.404,\"y\":39.915},\"radius\":35.0,\"coor\":\"" + coorType
				+ "\",\"addr\":{\"detail\":\"" + addrFields + "\",\"country\":\"中国\",\"province\":\"北京市\","
				+ "\"city\":\"北京市\",\"district\":\"东城区\",\"street\":\"东长安街\",\"street_number\":\"1号\"}}}";
		answered = true;
		handler.post(new Runnable() {
			public void run() {
				for (h listener : listeners) {
					listener.a(json);
				}
			}
		});
	}
}
