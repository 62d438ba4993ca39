// Stand-in for Play Billing's Purchase. The billing stand-in never makes one; only test code does,
// through BillingClient.purchaseHook.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
	private final List<String> products;
	private final int purchaseState;
	private final String purchaseToken;

	public Purchase(List<String> products, int purchaseState, String purchaseToken) {
		this.products = products;
		this.purchaseState = purchaseState;
		this.purchaseToken = purchaseToken;
	}

	public List<String> getProducts() {
		return products;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public static final class PurchaseState {
		public static final int PURCHASED = 1;
	}
}
