// Stand-in for Google Mobile Ads' RewardedAd: loads on the main looper; show() pays a plain reward
// of 10 points between the showed and dismissed callbacks.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	private final RewardItem rewardItem = new RewardItem(10, "points");
	private FullScreenContentCallback callback;

	private RewardedAd() {
	}

	public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
	}

	public RewardItem getRewardItem() {
		return rewardItem;
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		FullScreenContentCallback cb = callback;
		if (cb != null) cb.onAdShowedFullScreenContent();
		listener.onUserEarnedReward(rewardItem);
		if (cb != null) cb.onAdDismissedFullScreenContent();
	}
}
