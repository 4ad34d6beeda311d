package com.qq.e.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the GDT banner view. It reaches no ad network: a fetch answers onNoAd.
 */
public class AdView extends FrameLayout {

	private AdListener listener;

	public AdView(Activity activity, AdSize size, String appId, String posId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void fetchAd(AdRequest request) {
		if (listener != null) {
			listener.onNoAd();
		}
	}
}
