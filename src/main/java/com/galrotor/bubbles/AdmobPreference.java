/*
 * Shows an ad inside a preference screen. Each time the preference's view is built, a new AdView
 * is created, added to the inflated layout and given a request to load.
 */
package com.galrotor.bubbles;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

public class AdmobPreference extends Preference {

	public AdmobPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdmobPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdmobPreference(Context context) {
		super(context);
		// Only this constructor sets the ad layout. The two constructors used for XML inflation
		// keep whatever layout their attributes supply.
		setLayoutResource(R.layout.ad_layout);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
	    View v = super.onCreateView(parent);
        // The preference must be hosted with an Activity context, or this cast throws
        // ClassCastException.
        Activity activity = (Activity)getContext();
        
        AdView adView = new AdView(activity);
        adView.setAdSize(com.google.android.gms.ads.e.a);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The root of the inflated layout must be a LinearLayout, and the ad becomes its last
        // child.
        LinearLayout layout = (LinearLayout)v;
        layout.addView(adView);
        
        // Build a request and load the ad.
        adView.a(new com.google.android.gms.ads.d().a());
        return v;
	}

}
