package com.dramenia;

import android.content.Context;

/**
 * Stand-in for the feedback service's entry points: opening the feedback screen is recorded, and
 * checking for replies finds none, as no feedback server is reachable.
 */
public final class e {
	/** How many times the feedback screen was asked for. */
	public static int opened;

	public static void a(Context context) {
		opened++;
	}

	public static void a(Context context, d mode) {
	}
}
