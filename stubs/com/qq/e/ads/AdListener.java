package com.qq.e.ads;

/** Stand-in for the GDT banner listener. */
public interface AdListener {
	void onNoAd();

	void onBannerClosed();

	void onAdExposure();

	void onAdReceiv();
}
