/*
 * Shows the help screen layout and adds a banner AdView built in code to the bannerad container,
 * with a unit id made from AdConfig.adUnitPrefix plus this screen's fixed suffix. The container is
 * made visible only from the listener's ˊ callback, and each lifecycle step is passed on to the
 * AdView and to AdLifecycle.
 */
package com.drarano.lie.game.prank;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class HelpActivity extends Activity {
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);

		// create an ad
		final LinearLayout layout = findViewById(R.id.bannerad);
		adView = new AdView(this);
		adView.setAdUnitId(AdConfig.adUnitPrefix + "/HELP_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.ˋˋ);
		layout.addView(adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void ˊ() {
				super.ˊ();
				layout.setVisibility(View.VISIBLE);
			}
		});
		// set up the ad request
		final AdRequest adRequest = new AdRequest.Builder().ˊ();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.adView.ˊˊ();
		AdLifecycle.resume(this);
	}

	@Override
	protected void onPause() {
		// The pause calls go before super.onPause, the reverse of onResume, where super runs
		// first.
		this.adView.ˊˊˊ();
		AdLifecycle.pause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adView.ˊˊˊ();
		super.onDestroy();
	}
}
