package com.qq.e.appwall;

import android.app.Activity;

/** Stand-in for the GDT app wall: the game only makes and keeps one. */
public class GdtAppwall {
	public GdtAppwall(Activity activity, String appId, String posId, boolean testMode) {
	}
}
