// Stand-in for the ad library's ad size class (obfuscated name "e"); its field "a" stands for
// the banner size. It carries nothing.
package com.google.android.gms.ads;

public final class e {
	public static final e a = new e();
}
