// Stand-in for Play Billing's BillingClient: connects at once, lists the products it is asked for
// with plain prices ($0.99, $1.99, ...) and answers every purchase unpaid (USER_CANCELED, no
// purchase). Listeners run on the main looper. Only test code may answer paid, by setting
// purchaseHook.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

	// Test hook, null by default: when set, launchBillingFlow answers OK with the purchases it
	// returns for the product bought (null or empty: unpaid as usual).
	public static PurchaseHook purchaseHook;

	public interface PurchaseHook {
		List<Purchase> purchases(ProductDetails productDetails);
	}

	public static final class BillingResponseCode {
		public static final int FEATURE_NOT_SUPPORTED = -2;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int ITEM_UNAVAILABLE = 4;
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
	}

	private final PurchasesUpdatedListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public void startConnection(BillingClientStateListener stateListener) {
		main.post(() -> stateListener.onBillingSetupFinished(ok()));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
		List<ProductDetails> list = new ArrayList<>();
		for (QueryProductDetailsParams.Product p : params.productList)
			list.add(new ProductDetails(p.productId, "$" + list.size() + ".99"));
		main.post(() -> responseListener.onProductDetailsResponse(ok(), list));
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		main.post(() -> responseListener.onQueryPurchasesResponse(ok(), new ArrayList<>()));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
		PurchaseHook hook = purchaseHook;
		List<Purchase> paid = hook == null ? null : hook.purchases(product);
		main.post(() -> {
			if (paid == null || paid.isEmpty())
				listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "purchase not paid"), null);
			else
				listener.onPurchasesUpdated(ok(), paid);
		});
		return ok();
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		main.post(() -> responseListener.onConsumeResponse(ok(), params.purchaseToken));
	}

	private static BillingResult ok() {
		return new BillingResult(BillingResponseCode.OK, "");
	}
}
