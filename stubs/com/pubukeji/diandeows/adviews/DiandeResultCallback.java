package com.pubukeji.diandeows.adviews;

/** Stand-in for the Diande banner callback. */
public interface DiandeResultCallback {
	void onSuccess(boolean result, String message);

	void onFailed(String errorMessage);

	void onAdShowSuccess(int code, String message);
}
