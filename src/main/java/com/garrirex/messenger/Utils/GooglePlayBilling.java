/*
 * Wraps the Play Billing client for products that are consumed right after purchase. The
 * constructor builds a client bound to purchasesUpdatedListener, with pending purchases enabled.
 * startConnection has to report success before queryProductDetails or launchBillingFlow is used;
 * both of those report through ApiCallBacks tagged with ApiConstant codes. Completed purchases
 * come in through the listener and are reported to the BillingCallback given to
 * setBillingCallback. They are then consumed, and a successful consume is reported to that same
 * callback.
 */
package com.garrirex.messenger.Utils;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.garrirex.messenger.Constant.ApiConstant;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class GooglePlayBilling {

    public static final String TAG = GooglePlayBilling.class.getSimpleName();

    /**
     * handlePurchase calls this without a null check, so setBillingCallback must be called before
     * any purchase can complete.
     */
    private BillingCallback billingCallback;



    public interface BillingCallback {
        void onPurchaseResponse(List<String> productsList);
        void onConsumeResponse(BillingResult billingResult, List<String> productsList);
    }

    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            // A non-OK result, such as a user cancel, or a null list is ignored; otherwise each
            // purchase in the batch is handled in turn.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    };


    public GooglePlayBilling(Activity activity) {

        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

    }





    public void startConnection(Activity activity, ApiCallBacks callBacks) {

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup reaches callBacks; other codes and a disconnect are only
                // logged, so a caller waiting for CONNECT_GOOGLE_BILLING gets no reply when setup
                // fails.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.

                    android.util.Log.d(TAG, "billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK");
                    callBacks.onSuccess(ApiConstant.CONNECT_GOOGLE_BILLING, billingResult);

                }
            }

            @Override
            public void onBillingServiceDisconnected() {

                android.util.Log.d(TAG, "onBillingServiceDisconnected");

            }
        });

    }


    public void queryProductDetails(List<QueryProductDetailsParams.Product> productList, ApiCallBacks callBacks) {


        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();


        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {


                        android.util.Log.d(TAG, "billingResult=" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());

                        // A null list ends here with only a log line; any other list, even an
                        // empty one, goes to callBacks under GET_AVAIL_SKUS whatever the response
                        // code was.
                        if (productDetailsList == null) {

                            android.util.Log.d(TAG, "productDetailsList == null ");
                            return ;

                        } else {

                            callBacks.onSuccess(ApiConstant.GET_AVAIL_SKUS, productDetailsList);
                        }
                    }
                }
        );

    }

    /**
     * Returns the response code for starting the flow, such as OK when the purchase screen opens;
     * the purchase result itself arrives later through purchasesUpdatedListener.
     */
    public int launchBillingFlow(Activity activity, ProductDetails productDetails) {

        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setIsOfferPersonalized(true).build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

        return billingResult.getResponseCode();

    }


    private void handlePurchase(Purchase purchase) {

        // Purchases that are still pending stop here and are neither reported nor consumed.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            android.util.Log.d(TAG, "purchase not completed, state=" + purchase.getPurchaseState());
            return;
        }

        // The purchase is reported before consuming starts, so the caller learns of it even if the
        // consume later fails.
        billingCallback.onPurchaseResponse(purchase.getProducts());
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                // A failed or null consume result is dropped without any callback, so
                // onConsumeResponse fires only for an OK consume.
                if (billingResult != null && billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.

                    billingCallback.onConsumeResponse(billingResult, purchase.getProducts());

                }
            }
        };

        // Consuming the token lets the same product be bought again; the result comes back
        // asynchronously through listener.
        billingClient.consumeAsync(consumeParams, listener);

    }


    public void setBillingCallback(BillingCallback callback) {
        this.billingCallback = callback;
    }

}
