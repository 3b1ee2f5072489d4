/*
 * Renders shop products and greys out and disables the ones the user already owns. A plain product
 * counts as owned when purchased or unlocked by the friend count read once at construction; a
 * bundle counts as owned when each of its listed SKUs found in the current list is owned that way.
 * Enabled rows get the click listener passed to the constructor, and each row view is tagged with
 * its position so that listener can tell which product was tapped. setData copies the list and
 * applies it on the main thread; addData appends in place.
 */
package com.garrirex.messenger.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.Activity.ShopActivity;
import com.garrirex.messenger.FennecApplication;
import com.garrirex.messenger.Module.FennecProduct;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductListHolder> {

    public static final String TAG = ShopActivity.class.getSimpleName();

    /**
     * The same list object for the adapter's whole life: setData and addData change its contents
     * and never replace it.
     */
    private ArrayList<FennecProduct> mList = new ArrayList<>();

    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * Read once in the constructor, so a later change to the stored count isn't seen until a new
     * adapter is built.
     */
    private int friendCount;

    public ProductListAdapter(Context context, View.OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
        friendCount = SharedPreferenceUtils.getFriendCount(FennecApplication.getInstance());
    }

    @Override
    public ProductListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false);
        return new ProductListHolder(v);
    }

    @Override
    public void onBindViewHolder(ProductListHolder holder, int position) {
        holder.tvProductTitle.setText(mList.get(position).title);
        holder.tvProductDescription.setText(mList.get(position).description);
        holder.tvPrice.setText(mList.get(position).price);
        // The one shared onClickListener reads this tag to find which product a click came from.
        holder.itemView.setTag(position);
        holder.imgPhoto.setImageResource(mList.get(position).titleImage);

        // Plain products check their own purchase flag or friend-count unlock; bundles ignore
        // their own havePurchased and are judged by their parts.
        boolean isAlreadyPurchased = false;
        if (mList.get(position).bundledSkus == null) {
            isAlreadyPurchased = mList.get(position).havePurchased || isStickerUnlocked(friendCount, mList.get(position));
        } else {
            isAlreadyPurchased = isDisableBundledProduct(mList.get(position), mList, friendCount);
        }

        // Both branches set colours and the listener because holders are recycled; a row reused
        // from an owned product would otherwise stay grey and unclickable.
        if (isAlreadyPurchased) {
            int graySolidColor = context.getResources().getColor(R.color.gray_text);
            holder.tvProductTitle.setTextColor(graySolidColor);
            holder.tvProductDescription.setTextColor(graySolidColor);
            holder.tvPrice.setTextColor(graySolidColor);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.tvProductTitle.setTextColor(holder.defaultTitleColors);
            holder.tvProductDescription.setTextColor(holder.defaultDescriptionColors);
            holder.tvPrice.setTextColor(holder.defaultPriceColors);
            holder.itemView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setData(ArrayList<FennecProduct> mList) {
        // Copied at once, so changes the caller makes to its list before the posted update runs do
        // not reach the adapter.
        final ArrayList<FennecProduct> newList = new ArrayList<>(mList);

        // The list update and notifyDataSetChanged have to run on the main thread, so calls from
        // other threads post them there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            replaceData(newList);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    replaceData(newList);
                }
            });
        }
    }

    /**
     * Clear then addAll keeps mList's identity; setData makes sure this and the redraw happen on
     * the main thread.
     */
    private void replaceData(ArrayList<FennecProduct> newList) {
        this.mList.clear();
        this.mList.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Appends the caller's items and redraws every row; unlike setData it neither copies the list
     * nor posts to the main thread.
     */
    public void addData(ArrayList<FennecProduct> mList) {
        for (FennecProduct item : mList) {
            this.mList.add(item);
        }
        notifyDataSetChanged();
    }

    public class ProductListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgPhoto;
        public TextView tvProductTitle;
        public TextView tvProductDescription;
        public TextView tvPrice;
        /**
         * Text colours taken from the layout when the holder is made, restored when a recycled row
         * shows a product that is not owned.
         */
        private ColorStateList defaultTitleColors;
        private ColorStateList defaultDescriptionColors;
        private ColorStateList defaultPriceColors;

        public ProductListHolder(View view) {
            super(view);
            imgPhoto = view.findViewById(R.id.img_photo);
            tvProductTitle = view.findViewById(R.id.tv_product_title);
            tvProductDescription = view.findViewById(R.id.tv_product_description);
            tvPrice = view.findViewById(R.id.tv_price);
            defaultTitleColors = tvProductTitle.getTextColors();
            defaultDescriptionColors = tvProductDescription.getTextColors();
            defaultPriceColors = tvPrice.getTextColors();
        }

        /**
         * Row taps go through the listener set on itemView in onBindViewHolder.
         */
        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Whether a non-bundled sticker product is unlocked by the user's friend count.
     */
    private boolean isStickerUnlocked(int friendCount, FennecProduct item) {
        //for sticker
        if (item.bundledSkus == null) {
            // Example: friendCount 5 gives 105, so a product with stickerConstant 104 or 105 is
            // unlocked and one with 106 is not.
            if (getUnlockStickersFriendCount(friendCount) >= item.stickerConstant) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check whether every bundled item is already purchased or unlocked
     *
     * @return true if all bundled items are purchased or unlocked, false otherwise
     */
    private boolean isDisableBundledProduct(FennecProduct item, ArrayList<FennecProduct> mail, int friendCount) {
        if (item.bundledSkus == null) {
            return false;
        }

        // SKU-to-product map over the whole list so each bundled SKU takes one lookup; when two
        // products share a SKU, the later one wins.
        HashMap<String, FennecProduct> map = new HashMap<>();
        for (FennecProduct product : mail) {
            map.put(product.sku, product);
        }

        for (String sku : item.bundledSkus) {
            FennecProduct bundlesProduct = map.get(sku);
            // A bundled SKU with no product in the list is skipped and doesn't keep the bundle
            // enabled, so a bundle whose SKUs are all absent, or whose SKU list is empty, returns
            // true.
            if (bundlesProduct != null) {
                if (!bundlesProduct.havePurchased) {
                    if (!isStickerUnlocked(friendCount, bundlesProduct)) {
                        // The first part that is neither purchased nor unlocked keeps the bundle
                        // enabled.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    // Highest sticker pack id unlocked for the given number of friends
    private int getUnlockStickersFriendCount(int friendCount) {
        // Thresholds run from highest down and the first match wins: 8 or more gives 107, 6–7
        // gives 106, 4–5 gives 105, 2–3 gives 104, fewer than 2 gives 0.
        if (friendCount >= 8) {
            return 107;
        }
        if (friendCount >= 6) {
            return 106;
        }
        if (friendCount >= 4) {
            return 105;
        }
        if (friendCount >= 2) {
            return 104;
        }
        return 0;
    }
}
