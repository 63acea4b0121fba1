package com.veltanex.alym;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
