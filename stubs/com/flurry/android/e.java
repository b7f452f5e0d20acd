// Stand-in for the analytics library's session and event calls (obfuscated name kept as called).
// It records nothing.
package com.flurry.android;

import android.content.Context;

public class e {
	public static void a(Context context, String apiKey) {
	}

	public static void a(String name, boolean value) {
	}

	public static void a(Context context) {
	}

	public static void a(String event) {
	}
}
