package com.qq.e.ads;

/** Stand-in for the GDT ad request. */
public class AdRequest {
	public int refresh;

	public void setRefresh(int seconds) {
		refresh = seconds;
	}
}
