/*
 * Shows one sticker pack for sale, looked up by the "sku" argument, and runs its purchase through
 * the host ShopActivity's GooglePlayBilling. Tapping buy makes this fragment the billing callback
 * and launches the flow, and onPurchaseResponse then posts the first SKU to the server on the main
 * thread. A server success is passed to BuyStickersFragmentCallback, and a failure stores the SKU
 * as a pending purchase through SharedPreferenceUtils. Consume results are only logged.
 */
package com.garrirex.messenger.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.garrirex.messenger.Activity.ShopActivity;
import com.garrirex.messenger.Adapter.BuyStickersAdapter;
import com.garrirex.messenger.Api.ApiUserCallback;
import com.garrirex.messenger.Interface.ApiCallBacks;
import com.garrirex.messenger.Module.FennecProduct;
import com.garrirex.messenger.ProductConstant;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.GooglePlayBilling;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.ToolbarViewComponent;

import java.util.ArrayList;
import java.util.List;

public class BuyStickersFragment extends Fragment implements GooglePlayBilling.BillingCallback {
    public static final String TAG = BuyStickersFragment.class.getSimpleName();

    private ImageView imgProductIcon;
    private TextView tvProductTitle;
    private TextView tvPrice;
    private TextView tvProductDescription;
    private GridView gridview;
    private Button buyButton;
    private ToolbarViewComponent toolbarViewComponent = new ToolbarViewComponent();
    /**
     * Set by the host through setOnFragmentCallback and used only after the server save succeeds.
     */
    private BuyStickersFragmentCallback fragmentCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_stickers, container, false);
        toolbarViewComponent.initToolbar(getContext(), view, getResources().getString(R.string.title_shop));

        final Bundle bundle = this.getArguments();
        // Requires arguments with a "sku" key that ProductConstant knows, because initView reads
        // the product's fields directly.
        String product_sku = bundle.getString("sku");
        FennecProduct product = ProductConstant.getInstance().getProduct(product_sku);

        initView(view, product);

        return view;
    }

    public void setOnFragmentCallback(BuyStickersFragmentCallback callback) {
        fragmentCallback = callback;
    }

    private void initView(View view, final FennecProduct fennecProduct) {
        imgProductIcon = view.findViewById(R.id.img_product_icon);
        tvProductTitle = view.findViewById(R.id.tv_product_title);
        tvPrice = view.findViewById(R.id.tv_price);
        tvProductDescription = view.findViewById(R.id.tv_product_description);
        gridview = view.findViewById(R.id.gridview);
        buyButton = view.findViewById(R.id.btn_buy);

        imgProductIcon.setImageResource(fennecProduct.titleImage);
        tvProductTitle.setText(fennecProduct.title);
        tvPrice.setText(fennecProduct.price);
        tvProductDescription.setText(fennecProduct.description);

        // Deferred with post so the grid has been laid out and getWidth returns its real width for
        // the adapter; read before layout, the width would be 0.
        gridview.post(new Runnable() {
            @Override
            public void run() {
                BuyStickersAdapter buyStickersAdapter = new BuyStickersAdapter(getContext(), gridview.getWidth());
                gridview.setAdapter(buyStickersAdapter);
                buyStickersAdapter.setStickerList(fennecProduct.stickers);
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy(fennecProduct);
            }
        });
    }

    private void buy(FennecProduct fennecProduct) {
        // Expects the host to be ShopActivity, and if its billing helper is not ready yet, the tap
        // does nothing.
        GooglePlayBilling googlePlayBilling = ((ShopActivity)getActivity()).getGooglePlayBilling();
        if (googlePlayBilling == null) {
            return;
        }
        // The callback is set before the flow is launched, so the purchase result comes back to
        // this fragment.
        googlePlayBilling.setBillingCallback(this);
        googlePlayBilling.launchBillingFlow(getActivity(), fennecProduct.productDetails);
    }

    // callback
    @Override
    public void onPurchaseResponse(List<String> skus) {
        // Only the first SKU in the list is saved to the server.
        savePurchaseToServer(skus.get(0));
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, List<String> outSkus) {
        int responseCode = billingResult.getResponseCode();
        // Success needs both an OK code and a non-empty SKU list, and anything else is logged with
        // its response code.
        if (responseCode == BillingClient.BillingResponseCode.OK && outSkus != null && outSkus.size() > 0) {
            Log.d(TAG, "Google purchase success");
        } else {
            handleConsumeError(responseCode);
        }
    }

    private void savePurchaseToServer(final String sku) {
        // Billing callbacks can arrive off the main thread, so the save is posted to the main
        // looper when needed and runs directly when already on it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            savePurchaseToServerImpl(sku);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    savePurchaseToServerImpl(sku);
                }
            });
        }
    }

    private void savePurchaseToServerImpl(final String sku) {
        final ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        // If the fragment is detached by then, the purchase is neither sent nor stored as pending,
        // only logged.
        if (getContext() == null) {
            Log.d(TAG, "savePurchaseToServerImpl() getContext() returns null!");
        } else {
            ApiUserCallback.getInstance().postPurchases(getContext(), skus, "sticker", new ApiCallBacks() {
                @Override
                public void onSuccess(int requestCode, Object successObj) {
                    // fragmentCallback must be set before a purchase completes.
                    fragmentCallback.onFinishPurchase(sku);
                }

                @Override
                public void onFailure(int requestCode, Object failureObj, Context pendingContext) {
                    // Uses the context handed back by the API rather than this fragment's, and
                    // stores the same one-item list as pending.
                    SharedPreferenceUtils.addPendingPurchases(pendingContext, skus);
                }
            });
        }
    }

    private void handleConsumeError(int responseCode) {
        Log.d(TAG, "purchase error, responseCode=" + responseCode);
    }

    public interface BuyStickersFragmentCallback {
        void onFinishPurchase(String sku);
    }
}
