package com.weltetec.tz;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfo {

	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// The phone's device id, which the game server keeps names and scores by.
	public String getDeviceId() {
		return telephonyManager.getDeviceId();
	}
}
