package com.cyroria.sou.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * Network state, and the HTTP proxy the device reports, for the request layer.
 */
public final class NetworkUtil {

	// the Wi-Fi name seen by the last getNetworkDetails
	private static String networkExtra;

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The main screen's data is fetched during the splash only on Wi-Fi.
	 */
	public static boolean shouldAutoSearch(Context context) {
		return isWifiConnected(context);
	}

	/**
	 * Type, subtype and extra info of the active network, or null without one. On Wi-Fi the
	 * network's name is kept for getNetworkExtra.
	 */
	public static String[] getNetworkDetails(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null) {
			return null;
		}
		networkExtra = null;
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifi = wm == null ? null : wm.getConnectionInfo();
			if (wifi != null) {
				networkExtra = wifi.getSSID();
			}
		}
		return new String[] { info.getTypeName(), info.getSubtypeName(), info.getExtraInfo() };
	}

	public static String getNetworkExtra() {
		return networkExtra;
	}

	/**
	 * Routes the client through the HTTP proxy that the device reports, or directly when it
	 * reports none.
	 */
	public static void configureClient(Context context, HttpClient client) {
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		if (host != null && port > 0) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
		} else {
			client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}
}
