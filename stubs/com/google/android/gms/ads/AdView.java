// Stand-in for the ad library's banner view (Google Mobile Ads AdView): a plain text view that
// shows "Ad". It loads nothing and contacts no server.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("Ad");
	}

	// the banner's size; the stand-in keeps its own size
	public void setAdSize(e size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	// loading an ad: nothing to load in the stand-in
	public void a(d request) {
	}
}
