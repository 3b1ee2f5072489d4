/*
 * A lazily built singleton catalog of in-app sticker products. Construction creates four
 * single-pack products and a bundle whose stickers are the four packs' drawable arrays merged and
 * whose bundledSkus names those packs. It then fills a SKU list, a map keyed by SKU and a list of
 * INAPP billing query entries built from the SKU list. Store details and purchase state are
 * written later, through the setters, into these same FennecProduct objects, and unknown SKUs are
 * ignored. The collections are static and returned directly, so every caller shares and can modify
 * the same instances.
 */
package com.garrirex.messenger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.garrirex.messenger.Constant.StickerConstant;
import com.garrirex.messenger.Module.FennecProduct;
import com.garrirex.messenger.Utils.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductConstant {

    public static final String TAG = ProductConstant.class.getSimpleName();

    // product type
    public static final String TYPE_STICKER = "sticker";

    // instance
    private static ProductConstant productConstant;

    /**
     * These static fields are reassigned by each construction; getInstance ensures construction
     * happens once.
     */
    private static List<String> skuList;
    private static List<QueryProductDetailsParams.Product> productList;
    private static HashMap<String, FennecProduct> productMap;

    /**
     * Synchronized so that concurrent first calls still build only one instance.
     */
    public static synchronized ProductConstant getInstance() {
        if (productConstant == null) {
            productConstant = new ProductConstant();
        }
        return productConstant;
    }

    private ProductConstant() {
        initProduct();
    }

    private void initProduct() {
        productMap = new HashMap<>();
        skuList = new ArrayList<>();
        productList = new ArrayList<>();

        // init products
        FennecProduct product_1 = new FennecProduct();
        product_1.sku = "sticker_cat01";
        product_1.titleImage = R.drawable.cat001;
        product_1.stickers = StickerConstant.StickerDrawableIds.CAT;
        product_1.stickerConstant = StickerConstant.STICKER_CAT;

        FennecProduct product_2 = new FennecProduct();
        product_2.sku = "sticker_dog01";
        product_2.titleImage = R.drawable.dog006;
        product_2.stickers = StickerConstant.StickerDrawableIds.DOG;
        product_2.stickerConstant = StickerConstant.STICKER_DOG;

        FennecProduct product_3 = new FennecProduct();
        product_3.sku = "sticker_tiger01";
        product_3.titleImage = R.drawable.tig008;
        product_3.stickers = StickerConstant.StickerDrawableIds.TIGER;
        product_3.stickerConstant = StickerConstant.STICKER_TIGER;

        FennecProduct product_4 = new FennecProduct();
        product_4.sku = "sticker_monkey01";
        product_4.titleImage = R.drawable.mon001;
        product_4.stickers = StickerConstant.StickerDrawableIds.Monkey;
        product_4.stickerConstant = StickerConstant.STICKER_MON;

        FennecProduct product_bundle = new FennecProduct();
        product_bundle.sku = "sticker_bundle01";
        product_bundle.titleImage = R.drawable.sticker_bundle01;
        // Sticker order in the bundle is cat, dog, monkey, then tiger, following the argument
        // order of the merge.
        product_bundle.stickers = ArrayUtils.mergeIntArrays(StickerConstant.StickerDrawableIds.CAT, StickerConstant.StickerDrawableIds.DOG, StickerConstant.StickerDrawableIds.Monkey, StickerConstant.StickerDrawableIds.TIGER);
        // Lists the four pack SKUs in the same cat, dog, monkey, tiger order as the merged
        // stickers, since product_4 is the monkey pack.
        product_bundle.bundledSkus = new String[]{product_1.sku, product_2.sku, product_4.sku, product_3.sku};

        // init sku list
        skuList.add(product_bundle.sku);
        skuList.add(product_1.sku);
        skuList.add(product_2.sku);
        skuList.add(product_3.sku);
        skuList.add(product_4.sku);

        // init product map
        productMap.put(product_bundle.sku, product_bundle);
        productMap.put(product_1.sku, product_1);
        productMap.put(product_2.sku, product_2);
        productMap.put(product_3.sku, product_3);
        productMap.put(product_4.sku, product_4);

        // init product list
        for (String sku: skuList) {
            // One INAPP query entry is built per SKU in skuList order, with the bundle first; a
            // new product must be added to both skuList and productMap, or it is not queried or
            // its details cannot be stored.
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
        }
    }

    // ---getter
    public List<String> getSkuList() {
        return skuList;
    }

    public List<QueryProductDetailsParams.Product> getProductList() {
        return productList;
    }

    public HashMap<String, FennecProduct> getProductMap() {
        return productMap;
    }

    public FennecProduct getProduct(String skuName) {
        // Returns null for a SKU that is not in the catalog.
        return productMap.get(skuName);
    }

    // ---setter
    public void setProductDetails(String skuName, String title, String description, String currency, String price, ProductDetails productDetails) {
        // Details the store returns for a SKU outside the catalog are dropped without error.
        if (productMap.get(skuName) == null) {
            return;
        }

        productMap.get(skuName).title = title;
        productMap.get(skuName).description = description;
        productMap.get(skuName).currency = currency;
        productMap.get(skuName).price = price;
        productMap.get(skuName).productDetails = productDetails;
    }

    public void setHavePurchased(String skuName, boolean purchased) {
        if (productMap.get(skuName) == null) {
            return;
        }
        // Only the named product's flag changes; marking the bundle as purchased does not update
        // its bundled packs here.
        productMap.get(skuName).havePurchased = purchased;
    }
}
