package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's API handle. No WeChat app is here: it keeps the app id it is
 * registered with and every request it is handed, where a run can read them.
 */
public class IWXAPI {

	public String registeredAppId;
	public final List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();

	public boolean registerApp(String appId) {
		registeredAppId = appId;
		return true;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		sent.add(req);
		return true;
	}
}
