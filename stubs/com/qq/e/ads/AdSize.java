package com.qq.e.ads;

/** Stand-in for the GDT banner sizes. */
public enum AdSize {
	BANNER
}
