package com.analytics.agent;

import android.content.Context;

/**
 * Stand-in for the analytics service's agent (page resume and pause): it records nothing.
 */
public final class AnalyticsAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
