/*
 * Lists the app's subscription plans from Google Play Billing, runs the purchase a user taps, and
 * reports a completed purchase to the app's server. onCreate fills the product ID list and calls
 * initialize, which connects the BillingClient and fills PLANS_SKU and SkuDetails_LIST in matching
 * order for the adapter. A tap in onItemClick records selectedSKU and launches the billing flow,
 * and Play answers in onPurchasesUpdated, which passes purchases to handlePurchases. An
 * acknowledged purchase goes to DataSave, which stores it locally and calls sendPaymentData, whose
 * server reply arrives in asyncCallBackFunction. The RESULT field carries the outcome to the
 * caller when onBackPressed finishes the activity.
 */
package com.ralbedor.thedailywheel.activity.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralbedor.thedailywheel.R;
import com.ralbedor.thedailywheel.activity.subscription.models.SubscriptionPlan;
import com.ralbedor.thedailywheel.adapters.SkuListAdapter;
import com.ralbedor.thedailywheel.async.controller.MandalaApiAsyncTasks;
import com.ralbedor.thedailywheel.billing.Security;
import com.ralbedor.thedailywheel.common.BaseActionBarActivity;
import com.ralbedor.thedailywheel.customviews.ProgressBarCircularIndeterminate;
import com.ralbedor.thedailywheel.util.EndPoint;
import com.ralbedor.thedailywheel.vo.HttpResponseVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingActivity extends BaseActionBarActivity implements SkuListAdapter.ItemClickListener, PurchasesUpdatedListener {
    private static final String TAG = "InAppBillingActivity";
    private BillingClient billingClient;
    SkuListAdapter adapter;
    private ProgressBarCircularIndeterminate progressLoader;
    /**
     * Allows one automatic resend of the payment data after a non-200 server reply;
     * asyncCallBackFunction clears it once the resend has been queued.
     */
    private boolean retryToSaveToken = true;
    /**
     * These four fields hold the last values passed to sendPaymentData, so asyncCallBackFunction
     * can resend them after a failed reply.
     */
    private String orderId;
    private String purchaseToken;
    private String sku;
    private long purchaseTime;
    /**
     * Rows shown in the list. Index i here matches index i in SkuDetails_LIST because both are
     * filled from the same response in one loop, and onItemClick relies on that.
     */
    final List<SubscriptionPlan> PLANS_SKU = new ArrayList<>();
    List<SkuDetails> SkuDetails_LIST = new ArrayList<>();
    /**
     * Product IDs queried from Play; they are added in onCreate before initialize starts the
     * query.
     */
    final List<String> SKU_LIST = new ArrayList<>();
    private RecyclerView recycleList;
    /**
     * Product ID of the last tapped plan; handlePurchases ignores purchases that don't include it.
     */
    String selectedSKU;
    SharedPreferences prefs;
    /**
     * Outcome handed to setResult by onBackPressed; it stays RESULT_CANCELED until DataSave runs
     * or the server accepts the payment data.
     */
    int RESULT = Activity.RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_billing_activity);
        progressLoader = findViewById(R.id.progress_loader);
        // The loader stays visible until plan details arrive or the billing service disconnects.
        showProgressBar();

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.iv_logo).setVisibility(View.GONE);
        TextView tvSubHeading = findViewById(R.id.tv_subheading);
        tvSubHeading.setVisibility(View.VISIBLE);
        tvSubHeading.setText(getResources().getString(R.string.str_subscription_plans));

        SKU_LIST.add("mandala_full_access_quarterly");
        SKU_LIST.add("mandala_full_access_half_yearly");
        SKU_LIST.add("mandala_full_access_yearly");

        prefs = getSharedPreferences("MANDALA KIT", MODE_PRIVATE);
        recycleList = findViewById(R.id.recycleList);
        adapter = new SkuListAdapter(this, PLANS_SKU, this);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycleList.setLayoutManager(layoutManager);
        recycleList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recycleList.setAdapter(adapter);
        setUpPurchaseFlow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        logEvent("android_entered_to_subscription", null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        logEvent("android_exit_from_subscription", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView("android_in_app_purchase", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        try {
            Bundle params = new Bundle();
            // Logs whether the user ended up subscribed. Any exception from logging is swallowed,
            // so the activity still returns RESULT and finishes.
            params.putBoolean("User_Subscribed", RESULT == Activity.RESULT_OK);
            logEvent("android_in_app_purchase", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setResult(RESULT);
        finish();
    }

    private void showProgressBar() {
        progressLoader.setVisibility(View.VISIBLE);
    }

    void hideProgressBar() {
        progressLoader.setVisibility(View.GONE);
    }

    private void setUpPurchaseFlow() {
        initialize();
    }

    public void initialize() {
        // Pending purchases are enabled, and this activity is the listener, so purchase results
        // reach onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Plans are queried only after setup reports OK; any other setup code leaves the
                // loader showing with no message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(SKU_LIST).setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // A successful response replaces the contents of both lists rather
                            // than appending, so a repeated callback does not duplicate rows.
                            if (skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                PLANS_SKU.clear();
                                SkuDetails_LIST.clear();
                                SkuDetails_LIST.addAll(skuDetailsList);
                                for (SkuDetails details : skuDetailsList) {
                                    String planSKU = details.getSku();
                                    String price = details.getPrice();
                                    // Each plan's display name is the string resource named
                                    // exactly like its product ID. If no such resource exists,
                                    // getIdentifier returns 0 and getString throws
                                    // Resources.NotFoundException.
                                    PLANS_SKU.add(new SubscriptionPlan(planSKU,
                                            getString(getResources().getIdentifier(planSKU, "string", getPackageName())), price));
                                }
                                adapter.notifyDataSetChanged();
                                hideProgressBar();
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                                Toast.makeText(InAppBillingActivity.this, "Error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                hideProgressBar();
                Toast.makeText(InAppBillingActivity.this, "Disconnected from the client", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startPurchaseFlow(String productId) {

    }

    /**
     * Computes the subscription end time and posts the payment data to the ADD_PAYMENT_DATA
     * endpoint asynchronously, with the reply arriving in asyncCallBackFunction. The arguments are
     * also stored in fields so that a failed reply can resend them.
     */
    void sendPaymentData(String orderId, String subscriptionTYpe, String purchaseToken, long subscriptionPurchaseTime) {
        showProgressBar();
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.sku = subscriptionTYpe;
        this.purchaseTime = subscriptionPurchaseTime;
        JSONObject params = new JSONObject();
        try {
            long millis = 0L;
            // Adds the plan length in milliseconds to the purchase time. An unlisted product ID
            // keeps millis at 0, so the end time equals the purchase time.
            switch (subscriptionTYpe) {
                case "mandala_full_access_monthly": {
                    millis = 2592000000L;
                    break;
                }
                case "mandala_full_access_quarterly": {
                    millis = 7889400000L;
                    break;
                }
                case "mandala_full_access_half_yearly": {
                    millis = 15778800000L;
                    break;
                }
                case "mandala_full_access_yearly": {
                    millis = 31536000000L;
                    break;
                }
            }
            // Example: a yearly plan bought at 1,000 ms gives 31,536,000,000 + 1,000 =
            // 31,536,001,000.
            long endTime = millis + subscriptionPurchaseTime;
            params.put("order_id", orderId);
            params.put("purchase_token", purchaseToken);
            params.put("subscription_purchase_time", subscriptionPurchaseTime);
            params.put("subscription_type", subscriptionTYpe);
            params.put("subscription_end_time", endTime);
            Log.d(TAG, "sendPaymentData: " + subscriptionTYpe);
            new MandalaApiAsyncTasks(EndPoint.ADD_PAYMENT_DATA, params, this).execute();
        } catch (JSONException e) {
            progressLoader.setVisibility(View.GONE);
            e.printStackTrace();
            RESULT = Activity.RESULT_CANCELED;
            onBackPressed();
        }
    }

    void showWelcomeScreen() {
        // Opens WelcomeActivity and finishes without going through onBackPressed; the caller gets
        // the RESULT_OK already set in asyncCallBackFunction.
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    @Override
    public void asyncCallBackFunction(Object callBackParams, HttpResponseVO responseVO, String endPoint) {
        // The loader is hidden for every endpoint, before the endpoint is checked.
        progressLoader.setVisibility(View.GONE);
        if (endPoint.contains(EndPoint.ADD_PAYMENT_DATA)) {
            if (responseVO.getResponseCode() == 200) {
                Log.d(TAG, "asyncCallBackFunction: " + responseVO.toString());
                RESULT = Activity.RESULT_OK;
                setResult(Activity.RESULT_OK);
                // A logged-out user goes to WelcomeActivity; a logged-in user returns to the
                // caller with RESULT_OK.
                if (!isLoggedIn()) {
                    showWelcomeScreen();
                } else {
                    RESULT = Activity.RESULT_OK;
                    onBackPressed();
                }
            } else {
                // The first failure resends once with the stored values. A second failure shows a
                // dialog that can be closed only with its button, which returns RESULT_CANCELED.
                if (retryToSaveToken) {
                    sendPaymentData(orderId, sku, purchaseToken, purchaseTime);
                    retryToSaveToken = false;
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getResources().getString(R.string.str_error));
                    alertDialog.setMessage(getResources().getString(R.string.ERR_SOMETHING_WRONG));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.str_ok),
                            (dialog, which) -> {
                                alertDialog.dismiss();
                                RESULT = Activity.RESULT_CANCELED;
                                onBackPressed();
                            });
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // When Play reports the item as already owned, the cached subscriptions are queried
            // and handled the same way as a fresh purchase.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            List<Purchase> purchases1 = purchasesResult.getPurchasesList();
            if (purchases1 != null) {
                handlePurchases(purchases1);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getResponseCode() + "\n" + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only on purchases that include selectedSKU. A PURCHASED one must pass the signature
     * check; otherwise a toast is shown and the loop stops, skipping all remaining purchases. An
     * unacknowledged purchase is acknowledged, and ackPurchase shows a toast on success. An
     * already acknowledged one goes to DataSave.
     */
    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(selectedSKU) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);

                } else {
                    DataSave(purchase);
                    Toast.makeText(getApplicationContext(), "Item Purchased", Toast.LENGTH_SHORT).show();
                }
            } else if (purchase.getSkus().contains(selectedSKU) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(getApplicationContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
            } else if (purchase.getSkus().contains(selectedSKU) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Toast.makeText(getApplicationContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show();
            }
        }
    }

    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Toast.makeText(getApplicationContext(), "Item Purchased", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Sends the purchase to the server, records it in prefs, logs the event and subscribes to the
     * mandala_subscribed messaging topic. Only the purchase's first product ID is sent. RESULT
     * becomes RESULT_OK here, before the server reply arrives.
     */
    public void DataSave(Purchase purchase) {
        String orderId = purchase.getOrderId();
        String purchaseToken = purchase.getPurchaseToken();
        String sku = purchase.getSkus().get(0);
        long purchaseTime = purchase.getPurchaseTime();

        sendPaymentData(orderId, sku, purchaseToken, purchaseTime);
        // These writes run right after the request is queued, without waiting for the server's
        // answer.
        prefs.edit().putString("order_id", orderId).apply();
        prefs.edit().putString("purchase_token", purchaseToken).apply();
        prefs.edit().putLong("subscription_purchase_time", purchaseTime).apply();
        prefs.edit().putBoolean("billing_subscribed", true).apply();

        logEvent("android_purchased_subscription", null);
        FirebaseMessaging.getInstance().subscribeToTopic("mandala_subscribed");
        RESULT = RESULT_OK;
        setResult(RESULT_OK);
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            String base64Key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            // An IOException from the check counts as an invalid signature, so false is returned.
            return Security.verifyPurchase(base64Key, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a client that initialize never built.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onItemClick(int position) {
        // The same position indexes both lists, which line up as built in onSkuDetailsResponse.
        // selectedSKU is set before the flow starts so that handlePurchases can match the result.
        selectedSKU = PLANS_SKU.get(position).getPlanSKU();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(SkuDetails_LIST.get(position)).build();
        billingClient.launchBillingFlow(this, flowParams);
    }
}
