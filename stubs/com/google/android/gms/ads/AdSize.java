// Stand-in for Google Mobile Ads' AdSize: a banner size in dp (width -1 = full width).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize(width, 50);
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}
}
