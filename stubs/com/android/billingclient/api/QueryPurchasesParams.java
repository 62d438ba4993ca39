// Stand-in for Play Billing's QueryPurchasesParams (the product type changes nothing here).
package com.android.billingclient.api;

public class QueryPurchasesParams {

	private QueryPurchasesParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		public Builder setProductType(String productType) {
			return this;
		}

		public QueryPurchasesParams build() {
			return new QueryPurchasesParams();
		}
	}
}
