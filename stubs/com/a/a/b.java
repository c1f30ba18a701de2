package com.a.a;

import android.content.Context;

/**
 * Stand-in for an analytics agent (init, page resume and pause): it records nothing.
 */
public final class b {
	public static void a(Context context) {
	}

	public static void b(Context context) {
	}

	public static void c(Context context) {
	}

	public static void d(Context context) {
	}
}
