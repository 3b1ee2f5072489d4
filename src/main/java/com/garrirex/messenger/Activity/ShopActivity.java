/*
 * Shows the in-app product shop. On creation it connects to Google Play billing and queries
 * details for the products listed in ProductConstant. It merges those details with static images
 * and with purchases stored in shared preferences, then hands the list to a RecyclerView adapter.
 * Tapping an item opens BuyStickersFragment for that sku on the back stack; when the fragment
 * reports a finished purchase, matching rows are marked purchased, including skus bundled in the
 * bought product. ProductConstant is a shared singleton that this class both writes product
 * details into and reads the display list back from.
 */
package com.garrirex.messenger.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.garrirex.messenger.Adapter.ProductListAdapter;
import com.garrirex.messenger.Fragment.BuyStickersFragment;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.FennecProduct;
import com.garrirex.messenger.Module.Purchase;
import com.garrirex.messenger.ProductConstant;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.GooglePlayBilling;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopActivity extends ToolbarActivity implements View.OnClickListener, BuyStickersFragment.BuyStickersFragmentCallback {

    public static final String TAG = ShopActivity.class.getSimpleName();

    private ProductListAdapter mAdapter;

    //RecyclerView items
    private ArrayList<FennecProduct> mList;

    //Layout
    private RecyclerView recyclerView;

    //GooglePlay
    private GooglePlayBilling googlePlayBilling = null;

    /**
     * Set by onFinishPurchase and read by onBackPressed: when true, leaving the shop finishes with
     * RESULT_OK instead of the default back behaviour, so the caller can tell a purchase happened.
     */
    private boolean purchased = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop);
        initToolbar(getResources().getString(R.string.title_shop), R.drawable.new_icon_back, null);
        initView();

        //Get available sku list from google play.
        getProductList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        setImgLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        mAdapter = new ProductListAdapter(this, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        // The view's tag holds the row index into mList, so mList must already have been filled by
        // getProductList before a row can be tapped.
        int itemPos = (int) view.getTag();
        String sku = mList.get(itemPos).sku;
        BuyStickersFragment buyStickersFragment = new BuyStickersFragment();
        buyStickersFragment.setOnFragmentCallback(this);

        // The chosen product id is passed to the fragment in its arguments under the key "sku".
        Bundle data = new Bundle();
        data.putString("sku", sku);
        buyStickersFragment.setArguments(data);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        fragTransaction.replace(R.id.rl_content, buyStickersFragment);
        // Adding to the back stack lets onBackPressed pop the fragment and return to the product
        // list rather than leave the activity.
        fragTransaction.addToBackStack(BuyStickersFragment.class.getSimpleName());
        fragTransaction.commit();
    }

    private void getProductList(){
        // Reuses an existing billing client so repeated calls do not create a second one;
        // getGooglePlayBilling exposes this same instance.
        if(googlePlayBilling == null){
            googlePlayBilling = new GooglePlayBilling(this);
        }
        // Two nested async steps: the product query runs only after the connection callback
        // succeeds, and each failure path just logs, leaving the list without data.
        googlePlayBilling.startConnection(this, new ApiCallBacks() {
            @Override
            public void onSuccess(int id, Object response) {
                //Get available sku list
                List<String> skuList = ProductConstant.getInstance().getSkuList();
                List<QueryProductDetailsParams.Product> queryProductDetailsParamsProductList =
                        ProductConstant.getInstance().getProductList();
                googlePlayBilling.queryProductDetails(queryProductDetailsParamsProductList, new ApiCallBacks() {
                    @Override
                    public void onSuccess(int id, Object response) {
                        // A null response leaves mList and the adapter untouched.
                        if(response != null){
                            List<ProductDetails> productDetailsList = (List<ProductDetails>)response;

                            // Process the result.
                            HashMap<String, FennecProduct> productMap = ProductConstant.getInstance().getProductMap();
                            FennecProduct product;
                            ArrayList<Purchase> purchaseList = SharedPreferenceUtils.getPurchaseList(ShopActivity.this);
                            // First pass: each returned ProductDetails becomes a FennecProduct
                            // that is written into the ProductConstant singleton along with its
                            // purchase state, so later lookups by sku see the fetched titles and
                            // prices.
                            for(ProductDetails productDetails : productDetailsList){
                                product = new FennecProduct();
                                product.sku = productDetails.getProductId();

                                //Using static image assets.
                                product.titleImage = productMap.get(product.sku).titleImage;

                                product.title = removeAppName(productDetails.getTitle());
                                product.description = productDetails.getDescription();
                                // Price and currency are read from the one-time purchase offer, so
                                // these products are handled as one-time items, not subscriptions.
                                product.currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                product.price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                product.productDetails = productDetails;

                                ProductConstant.getInstance().setProductDetails(product.sku
                                        , product.title
                                        , product.description
                                        , product.currency
                                        , product.price
                                        , product.productDetails);


                                // Both branches write the flag, so a product stored earlier with a
                                // different value is overwritten.
                                if(isPurchased(product.sku, purchaseList)){
                                    product.havePurchased = true;
                                    ProductConstant.getInstance().setHavePurchased(product.sku, true);
                                } else {
                                    product.havePurchased = false;
                                    ProductConstant.getInstance().setHavePurchased(product.sku, false);
                                }
                            }

                            //UI Display
                            ArrayList<FennecProduct> productList = new ArrayList<>();
                            // Second pass: the display order follows skuList, and each row is the
                            // singleton's product for that sku rather than the local object built
                            // above.
                            for(String sku : skuList) {
                                product = ProductConstant.getInstance().getProduct(sku);
                                productList.add(product);
                            }
                            mList = productList;
                            mAdapter.setData(mList);
                        }
                    }

                    @Override
                    public void onFailure(int id, Object response, Context context) {
                        Log.d(TAG, "Failed to get available skus from Google Play");
                    }
                });
            }

            @Override
            public void onFailure(int id, Object response, Context context) {
                Log.d(TAG, "Failed to connect to Google Play");
            }
        });
    }

    /**
     * Cuts from the character before the first '(' onward; for example "Cat Pack (App)" has '(' at
     * index 9, so substring(0, 8) gives "Cat Pack".
     */
    private String removeAppName(String title){
        return title.substring(0, title.indexOf('(') -1);
    }

    /**
     * A sku counts as purchased if a stored purchase is that sku itself, or is a product whose
     * bundledSkus contains it; for example, buying a pack that bundles B and C makes
     * isPurchased("C", ...) true. Purchases not found in ProductConstant, or without bundles, skip
     * the bundle check.
     */
    private boolean isPurchased(String sku, ArrayList<Purchase> purchaseList){
        boolean purchased = false;

        for(Purchase purchase : purchaseList){
            if(sku.equals(purchase.sku)){
                purchased = true;
                break;
            }

            FennecProduct product = ProductConstant.getInstance().getProduct(purchase.sku);
            if(product == null || product.bundledSkus == null){
                continue;
            }

            for(String bundled_sku : product.bundledSkus){
                if(sku.equals(bundled_sku)){
                    purchased = true;
                    break;
                }
            }

            // The inner break only leaves the bundle loop, so this second break stops the outer
            // loop too.
            if(purchased){
                break;
            }
        }

        return purchased;
    }

    @Override
    public void onFinishPurchase(String purchasedSku) {
        // Remembered so the final back press out of the shop returns RESULT_OK.
        purchased = true;

        //Just updating item list UI
        Purchase purchase = new Purchase();
        purchase.sku = purchasedSku;
        ArrayList<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);

        for(int i = 0; i < mList.size(); i++){
            if(isPurchased(mList.get(i).sku, purchases)){
                mList.get(i).havePurchased = true;
            }
        }

        //Back to shop
        onBackPressed();

        // Only the in-memory rows changed, so a full refresh redraws their purchased state; the
        // onBackPressed call just before pops the purchase fragment, since it sits on the back
        // stack.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // With no fragment on the back stack the press leaves the shop; otherwise it only pops the
        // top fragment.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0){
            if(purchased){
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Exposes the billing client created in onCreate through getProductList; it is null before
     * that call.
     */
    public GooglePlayBilling getGooglePlayBilling() {
        return googlePlayBilling;
    }

}
