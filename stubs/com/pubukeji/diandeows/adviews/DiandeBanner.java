package com.pubukeji.diandeows.adviews;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Diande banner view. It reaches no ad network: show() answers onFailed
 * through the callback, later on the UI thread, as a network answer would come.
 */
public class DiandeBanner extends FrameLayout {

	private DiandeResultCallback callback;

	public DiandeBanner(Context context, String adKey) {
		super(context);
	}

	public void setRequestCallBack(DiandeResultCallback callback) {
		this.callback = callback;
	}

	public void show() {
		post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onFailed("no ad network");
				}
			}
		});
	}
}
