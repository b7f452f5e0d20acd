// Stand-in for the ad library's request builder (obfuscated name "d"); "a()" stands for building
// the ad request, here the builder itself. It carries nothing.
package com.google.android.gms.ads;

public final class d {
	public d a() {
		return this;
	}
}
