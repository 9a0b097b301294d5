package fi.brataza.androidapp.google.google;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the subscriptions through the Google Play Billing client
 */
public class GoogleSubscriptionManager implements PurchasesUpdatedListener {

    /**
     * Receives the results of the subscription queries and purchases
     */
    public interface SubscriptionManagerListener {

        /**
         * A purchase was made, or the purchase failed (then purchase is null)
         */
        default void onPurchaseUpdated(@NonNull BillingResult billingResult, @Nullable Purchase purchase) {
        }

        /**
         * The subscriptions the user owns; empty when none or on error
         */
        default void onPurchasesQueried(@NonNull List<Purchase> purchases) {
        }
    }

    /**
     * The activity the billing flow is launched from
     */
    private final Activity mActivity;

    /**
     * The Play Billing client
     */
    private final BillingClient mBillingClient;

    /**
     * Who gets the results
     */
    private SubscriptionManagerListener mListener;

    public GoogleSubscriptionManager(Activity activity) {
        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public void setListener(SubscriptionManagerListener listener) {
        mListener = listener;
    }

    /**
     * Connects to the billing service and queries the owned subscriptions once ready
     */
    public void connect() {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                } else if (mListener != null) {
                    // No billing service, so no subscriptions
                    mListener.onPurchasesQueried(new ArrayList<Purchase>());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next connect() starts a new connection
            }
        });
    }

    /**
     * Queries the subscriptions the user owns and reports them to the listener
     */
    public void queryPurchases() {
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                List<Purchase> owned = new ArrayList<>();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Pending purchases are not paid yet
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            owned.add(purchase);
                        }
                    }
                }
                if (mListener != null) {
                    mListener.onPurchasesQueried(owned);
                }
            }
        });
    }

    /**
     * Queries the details of the given subscription and launches its billing flow
     *
     * @param sku the subscription id
     */
    public void purchaseWithCode(String sku) {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    reportPurchase(billingResult, null);
                    return;
                }
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    reportPurchase(BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                            .setDebugMessage("No subscription " + sku)
                            .build(), null);
                    return;
                }
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .build();
                BillingResult launchResult = mBillingClient.launchBillingFlow(mActivity, flowParams);
                if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    reportPurchase(launchResult, null);
                }
            }
        });
    }

    /**
     * Purchases made in the billing flow: acknowledges the new ones and reports them
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            reportPurchase(billingResult, null);
            return;
        }
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases are not paid yet
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (!purchase.isAcknowledged()) {
                acknowledge(purchase);
            }
            reportPurchase(billingResult, purchase);
        }
    }

    /**
     * Acknowledges the purchase, otherwise Google Play refunds it
     */
    public final void acknowledge(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                // Nothing to do
            }
        });
    }

    public final void reportPurchase(BillingResult billingResult, Purchase purchase) {
        if (mListener != null) {
            mListener.onPurchaseUpdated(billingResult, purchase);
        }
    }
}
