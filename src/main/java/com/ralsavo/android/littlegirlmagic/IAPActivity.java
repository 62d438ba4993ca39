/*
 * Lets the player buy one of three consumable point packs through Google Play Billing and credits
 * the points to the saved score and experience. onCreate binds the views, loads the saved totals
 * from SharedPreferences and starts the billing connection. Once connected, it queries details for
 * the three product ids, shows their prices, keeps the returned ProductDetails in PRODUCT1 to
 * PRODUCT3 and enables the buttons. It then fetches any purchases already owned. New purchases
 * arriving through onPurchasesUpdated and owned purchases from that fetch both go through
 * handlePurchase, which consumes them. Only after a successful consume does processConsumeResult
 * add the points, save them, start a backup thread and return to the Main screen.
 */
package com.ralsavo.android.littlegirlmagic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralsavo.android.util.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing PurchasesUpdatedListener lets initializeBillingClient pass this activity to
 * setListener, so results of launchBillingFlow come back to onPurchasesUpdated.
 */
public class IAPActivity extends Activity implements PurchasesUpdatedListener {

    static final String TAG = "LGM - IAPActivity";
    /**
     * Each id is sent in the details query, matched against returned ProductDetails, and matched
     * against a purchase's products in processConsumeResult, which maps it to a fixed point grant.
     */
    static final String PRODUCT1_ID = "2500points";
    static final String PRODUCT2_ID = "5500points";
    static final String PRODUCT3_ID = "8500points";

    /**
     * Each stays null until the product-details response assigns it on the UI thread;
     * purchaseProduct builds its billing flow from whichever of these a click passes in.
     */
    ProductDetails PRODUCT1;
    ProductDetails PRODUCT2;
    ProductDetails PRODUCT3;

    // Reference to the playstore billing client
    private BillingClient billingClient;

    private TextView lblCurrency1;
    private TextView lblCurrency2;
    private TextView lblCurrency3;

    private ImageView imgViewCoin1;
    private ImageView imgViewCoin2;
    private ImageView imgViewCoin3;

    private Button btnPurchase1;
    private Button btnPurchase2;
    private Button btnPurchase3;

    private TextView lblBonus2;
    private TextView lblBonus3;
    /**
     * In-memory totals: loadData fills them from preferences, processConsumeResult adds to them,
     * and saveData writes them back.
     */
    int currentScore = 0;
    int currentXp = 0;

    // This is the callback from the Google IAP
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            Log.d(TAG, "onPurchasesUpdated(" + billingResult.getResponseCode() + "," + purchases + ")");
            // Returns early if the billing client has not been built yet.
            if (
                    billingClient==null
            ) return;

            // Only an OK result with a non-null list is acted on; any other response code is
            // logged and dropped, and each purchase in the list is handled separately.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        } catch (Exception e) {
        }
    }

    private void handlePurchase(Purchase purchase) {
        // A purchase that is still pending is not consumed or credited here; a later run of the
        // owned-purchases query in processQueryInventoryResult passes it through this check again.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "Purchase not completed yet, state: " + purchase.getPurchaseState());
            return;
        }
        // The purchase is consumed by its token so the same pack can be bought again, and points
        // are granted only inside the consume callback, so no points are granted unless the
        // consume succeeds.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + billingResult.getDebugMessage());
                // On any non-OK result the purchase stays unconsumed and is returned again by
                // queryPurchasesAsync on a later connection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Consumption successful. Provisioning.");
                    processConsumeResult(purchase, purchaseToken);
                }

            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    public void processConsumeResult(Purchase purchase, String purchaseToken) {
        // Each product id adds its amount to both totals, and unknown ids add nothing. For
        // example, score 1000 and xp 200 with 5500points gives score 6500 and xp 5700.
        List<String> mySkus = purchase.getProducts();
        for (int i = 0; i < mySkus.size(); i++) {
            String skuName = mySkus.get(i);
            if (skuName.equals(PRODUCT1_ID)) {
                currentScore += 2500;
                currentXp += 2500;
            } else if (skuName.equals(PRODUCT2_ID)) {
                currentScore += 5500;
                currentXp += 5500;
            } else if (skuName.equals(PRODUCT3_ID)) {
                currentScore += 8500;
                currentXp += 8500;
            }
        }
        // Totals are persisted before leaving the screen.
        saveData();

        String score = String.format(getString(R.string.currentscorexpoints), currentScore);
        String karma = String.format(getString(R.string.karmax), currentXp);

        Log.d(TAG, "End consumption flow.");
        // goToMain creates a Handler on the calling thread's looper, so it is posted to the UI
        // thread instead of being run in the consume callback.
        this.runOnUiThread(() -> goToMain());
    }

    // Initialize the BillingClient
    public void initializeBillingClient() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // Pending purchases must be enabled on the builder; handlePurchase then filters out those
        // not yet PURCHASED.
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        // The connection is asynchronous; product queries can only be made once
        // onBillingSetupFinished is called.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                try {
                    // One Product entry per id, each of type INAPP (one-time products), is
                    // combined into a single details query.
                    QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
                    QueryProductDetailsParams.Product.Builder builder2 = QueryProductDetailsParams.Product.newBuilder();
                    QueryProductDetailsParams.Product.Builder builder3 = QueryProductDetailsParams.Product.newBuilder();
                    QueryProductDetailsParams.Product param1 = null;
                    QueryProductDetailsParams.Product param2 = null;
                    QueryProductDetailsParams.Product param3 = null;

                    builder.setProductId(PRODUCT1_ID);
                    builder.setProductType(BillingClient.ProductType.INAPP);
                    param1 = builder.build();

                    builder2.setProductId(PRODUCT2_ID);
                    builder2.setProductType(BillingClient.ProductType.INAPP);
                    param2 = builder2.build();

                    builder3.setProductId(PRODUCT3_ID);
                    builder3.setProductType(BillingClient.ProductType.INAPP);
                    param3 = builder3.build();

                    List<QueryProductDetailsParams.Product> prods = new ArrayList<>();
                    prods.add(param1);
                    prods.add(param2);
                    prods.add(param3);

                    QueryProductDetailsParams.Builder productDetailsParamsBuilder = QueryProductDetailsParams.newBuilder();
                    productDetailsParamsBuilder.setProductList(prods);
                    QueryProductDetailsParams prodParms = productDetailsParamsBuilder.build();

                    // This asynchronous call will bubble back to processQueryInventoryResult after getting data from Google play.
                    billingClient.queryProductDetailsAsync(prodParms,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingRslt2, List<ProductDetails> prodDetailsList) {
                                    processQueryInventoryResult(billingResult, prodDetailsList);
                                }
                            }
                    );
                } catch (Exception e) {
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Builds the target class name from this app's package plus ".Main" and starts it. This
     * activity itself is not finished here.
     */
    private final Runnable goToMainRunnable = new Runnable() {
        @Override
        public void run() {
            Intent myIntent = new Intent();
            myIntent.setClassName(IAPActivity.this.getPackageName(), IAPActivity.this.getPackageName() + ".Main");
            startActivity(myIntent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iapactivity);

        TextView lblStatus = findViewById(R.id.lblStatus);
        lblStatus.setText(getString(R.string.iapdescription));

        lblCurrency1 = findViewById(R.id.lblCurrency1);
        lblCurrency2 = findViewById(R.id.lblCurrency2);
        lblCurrency3 = findViewById(R.id.lblCurrency3);

        lblBonus2 = findViewById(R.id.lblBonus2);
        lblBonus3 = findViewById(R.id.lblBonus3);

        btnPurchase1 = findViewById(R.id.btnPurchase1);
        btnPurchase2 = findViewById(R.id.btnPurchase2);
        btnPurchase3 = findViewById(R.id.btnPurchase3);

        imgViewCoin1 = findViewById(R.id.imgViewCoin1);
        // The coin images start the same purchases as the buttons, using the stored
        // ProductDetails.
        imgViewCoin1.setOnClickListener(imgViewCoin1ClickListener);
        imgViewCoin2 = findViewById(R.id.imgViewCoin2);
        imgViewCoin2.setOnClickListener(imgViewCoin2ClickListener);
        imgViewCoin3 = findViewById(R.id.imgViewCoin3);
        imgViewCoin3.setOnClickListener(imgViewCoin3ClickListener);

        // Runs before loadData, which reads its preference names through MyApp.getConstants().
        MyApp.loadConstants();
        loadData();

        Log.d(TAG, "initializeBillingClient");
        // The billing client is started last, after all the views its callbacks update have been
        // bound.
        initializeBillingClient();
    }

    private final View.OnClickListener imgViewCoin1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            purchaseProduct(PRODUCT1);
        }
    };
    private final View.OnClickListener imgViewCoin2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            purchaseProduct(PRODUCT2);
        }
    };
    private final View.OnClickListener imgViewCoin3ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            purchaseProduct(PRODUCT3);
        }
    };

    // Handle a response to querying the inventory for products available in the store.
    public void processQueryInventoryResult(BillingResult billingRslt, List<ProductDetails> prodDetailsList) {
        // Only these three response codes abort. Any other code continues with whatever list was
        // delivered, and a null list is caught below.
        Log.w(TAG, "Query inventory finished.");
        // Is it a failure?
        if (billingRslt.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED // The requested feature is not supported by Play Store on the current device.
                || billingRslt.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE // Requested product is not available for purchase.
                || billingRslt.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE // The service is currently unavailable.
        ) {
            Log.w(TAG, "Error: Failed to query inventory: " + billingRslt.getDebugMessage());
            return;
        }
        if (prodDetailsList == null) {
            Log.w(TAG, "********** prodDetailsList == null");
            return;
        }
        // getOneTimePurchaseOfferDetails supplies the price for INAPP products. Label updates and
        // the field assignment are posted to the UI thread because this runs inside the billing
        // callback.
        for (int i = 0; i < prodDetailsList.size(); i++) {
            ProductDetails prodDtl = prodDetailsList.get(i);
            String prodId = prodDtl.getProductId();
            String priceStr = prodDtl.getOneTimePurchaseOfferDetails().getFormattedPrice();
            if (prodId.equals(PRODUCT1_ID)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblCurrency1.setText(priceStr);
                        PRODUCT1 = prodDtl;
                    }
                });
            } else if (prodId.equals(PRODUCT2_ID)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblCurrency2.setText(priceStr);
                        // The 500 bonus shown here equals the 5500-point grant minus the 5000
                        // shown on the button. Product 3 follows the same pattern: 8500 minus 7500
                        // is 1000.
                        String bonus = String.format(getString(R.string.bonusxpoints), 500);
                        lblBonus2.setText("* " + bonus);
                        PRODUCT2 = prodDtl;
                    }
                });
            } else if (prodId.equals(PRODUCT3_ID)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lblCurrency3.setText(priceStr);
                        String bonus = String.format(getString(R.string.bonusxpoints), 1000);
                        lblBonus3.setText("** " + bonus);
                        PRODUCT3 = prodDtl;
                    }
                });
            }
        }
        // This is posted after the per-product runnables, so the UI thread runs it after they have
        // assigned PRODUCT1 to PRODUCT3.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerButtons();
            }
        });

        //***************************************
        // Also query existing purchases and consume them.
        QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
        builder.setProductType(BillingClient.ProductType.INAPP);
        QueryPurchasesParams prodParms = builder.build();

        // Fetches purchases the account already owns and passes each one to handlePurchase, so a
        // pack paid for earlier but never consumed is consumed and credited now.
        billingClient.queryPurchasesAsync(prodParms,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null) {
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);
                            }
                        }
                    }
                });
        //***************************************

        String source = getIntent().getStringExtra("source");
        // Opening with the extra source set to "Toys" starts a purchase of the first pack right
        // away.
        if (source != null && source.equals("Toys")) {
            final ProductDetails prodToBuy = PRODUCT1;
            purchaseProduct(prodToBuy); // automatically start buying the first product
        }
    }

    private void registerButtons() {
        // Enable the purchase=buttons, and add the listeners
        btnPurchase1.setEnabled(true);
        // Buttons show the base amounts 2500, 5000 and 7500. processConsumeResult credits 2500,
        // 5500 and 8500, which include the bonuses shown in the bonus labels.
        String strProduct = String.format(getString(R.string.iapproduct), 2500);
        btnPurchase1.setText(strProduct);
        btnPurchase1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseProduct(PRODUCT1);
            }
        });

        // Enable the purchase-buttons, and add the listeners
        btnPurchase2.setEnabled(true);
        strProduct = String.format(getString(R.string.iapproduct), 5000);
        btnPurchase2.setText(strProduct);
        btnPurchase2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseProduct(PRODUCT2);
            }
        });

        // Enable the purchase-buttons, and add the listeners
        btnPurchase3.setEnabled(true);
        strProduct = String.format(getString(R.string.iapproduct), 7500);
        btnPurchase3.setText(strProduct);
        btnPurchase3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseProduct(PRODUCT3);
            }
        });
    }


    /**
     * Its public signature taking a View is the form used for android:onClick handlers declared in
     * a layout.
     */
    public void onBtnCancelClicked(View view) {
        goToMain();
    }

    /**
     * Wraps the one ProductDetails in BillingFlowParams and opens the Play purchase screen. The
     * outcome arrives later in onPurchasesUpdated, not through the returned BillingResult.
     */
    public void purchaseProduct(ProductDetails prodDtl) {
        try {
            Log.d(TAG, "purchaseProduct: " + prodDtl.getProductId());
            BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
            builder.setProductDetails(prodDtl);
            BillingFlowParams.ProductDetailsParams productDetailsParams = builder.build();

            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsArrayList = new ArrayList<>();
            productDetailsParamsArrayList.add(productDetailsParams);

            BillingFlowParams.Builder productDetailsBuilder = BillingFlowParams.newBuilder();
            productDetailsBuilder.setProductDetailsParamsList(productDetailsParamsArrayList);
            BillingFlowParams billingFlow = productDetailsBuilder.build();

            final BillingResult billingRslt = billingClient.launchBillingFlow(this, billingFlow);
        } catch (Exception e) {
        }
    }

    private void goToMain() {
        // Starts Main after 200 ms using a Handler bound to the current thread's looper, which is
        // why callers reach this from the UI thread.
        new Handler().postDelayed(goToMainRunnable, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setWaitScreen(boolean set) {
        // Passing true hides the main screen and shows the wait screen; false does the reverse.
        findViewById(R.id.screen_main).setVisibility(set ? View.GONE : View.VISIBLE);
        findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
    }

    private void alert(String message) {
        // Shows the message with a single OK button, which only dismisses the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(R.string.ok, null);
        bld.create().show();
    }

    private void saveData() {
        // Totals are stored as strings. The IAP_USER flag records that a purchase was credited on
        // this device.
        SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(currentScore));
        edit.putString(MyApp.getConstants().PREFS_XP, Integer.toString(currentXp));
        edit.putString("IAP_USER", "1");
        // apply commits in the background, and the backup thread starts right after without
        // waiting for it.
        edit.apply();

        backupDataAsync();
    }

    private void loadData() {
        SharedPreferences prefs = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
        // A missing or "0" value leaves a total at zero, and a missing or "0" xp falls back to the
        // score. For example, score "3000" with xp "0" loads xp 3000.
        String score = prefs.getString(MyApp.getConstants().PREFS_SCORE, "0");
        String xp = prefs.getString(MyApp.getConstants().PREFS_XP, "0");
        currentScore = 0;
        if (!score.equals("0")) {
            currentScore = Integer.parseInt(score);
        }
        currentXp = currentScore;
        if (!xp.equals("0")) {
            currentXp = Integer.parseInt(xp);
        }
        Log.d(TAG, "Loaded data: score = " + currentScore);
    }

    private class BackupInitializer implements Runnable {
        public BackupInitializer() {
        }

        @Override
        public void run() {
            // Runs on its own thread started by backupDataAsync, so the backup work stays off the
            // UI thread.
            Utils utils = new Utils();
            utils.backupData(IAPActivity.this);
        }
    }

    private void backupDataAsync() {
        BackupInitializer backupInitializer = new BackupInitializer();
        Thread backupThread = new Thread(backupInitializer);
        backupThread.start();
    }
}
