package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's factory; the handle made last stays readable for a run.
 */
public class WXAPIFactory {

	public static IWXAPI last;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		last = new IWXAPI();
		return last;
	}
}
