/*
 * Holds one store product's fields and moves them between a JSONObject, an Android Parcel and a
 * log string. Products come in through the JSON constructor or, after crossing component
 * boundaries, through the Parcel constructor that CREATOR calls. writeToParcel and the Parcel
 * constructor form a pair that must list the same fields in the same order. No state is shared
 * between instances.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.ProductDetails;
import com.garrirex.messenger.Utils.CollectionUtils;

import org.json.JSONObject;

/**
 * Parcelable model of a store product. productDetails comes from the billing query only
 * (ShopActivity); neither the JSON nor the parcel form carries it.
 */
public class FennecProduct implements Parcelable {

    public static final String TAG = "FennecProduct";
    public String sku = "";
    public int titleImage = 0;
    public String title = "";
    public String description = "";
    public String type = "";
    public String price = "";
    public String currency = "";
    public int[] stickers;
    public int stickerConstant;
    public String[] bundledSkus;
    public ProductDetails productDetails;
    public boolean havePurchased = false;

    /**
     * Sets the same values as the field initializers, so stickers and bundledSkus stay null and
     * callers must check them before indexing.
     */
    public FennecProduct() {
        sku = "";
        titleImage = 0;
        title = "";
        description = "";
        type = "";
        price = "";
        currency = "";
        stickers = null;
        stickerConstant = 0;
        productDetails = null;
        bundledSkus = null;
        havePurchased = false;
    }

    /**
     * Keys absent from the object keep the field defaults ("", 0, null or false), so a partial
     * object still builds a usable FennecProduct.
     */
    public FennecProduct(JSONObject object) {
        if(object.has("sku")) sku = object.optString("sku", "");
        // has() only checks that the key exists, so a value that is not numeric still gets here
        // and optInt falls back to 0.
        if(object.has("titleImage")) titleImage = object.optInt("titleImage");
        if(object.has( "title")) title = object.optString("title", "");
        if(object.has( "description")) description = object.optString("description", "");
        if(object.has( "type")) type = object.optString("type", "");
        if(object.has("price")) price = object.optString("price", "");
        if(object.has("currency")) currency = object.optString("currency", "");
        if(object.has("stickers")) stickers = CollectionUtils.JSONArrayToInts(object.optJSONArray("stickers"));
        if(object.has("stickerConstant")) stickerConstant = object.optInt("stickerConstant");
        if(object.has("bundledSkus")) bundledSkus = CollectionUtils.JSONArrayToStrings(object.optJSONArray("bundledSkus"));
        if(object.has("havePurchased")) havePurchased = object.optBoolean("havePurchased", false);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value. productDetails is not in the parcel and stays null here.
     */
    protected FennecProduct(Parcel in) {
        sku = in.readString();
        titleImage = in.readInt();
        title = in.readString();
        description = in.readString();
        type = in.readString();
        price = in.readString();
        currency = in.readString();
        // Parcel encodes a null array with a negative length, so a product written with null
        // stickers reads back null rather than an empty array.
        stickers = in.createIntArray();
        stickerConstant = in.readInt();
        bundledSkus = in.createStringArray();
        // Any nonzero byte reads as true, matching the 1 written for true and 0 for false.
        havePurchased = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku);
        dest.writeInt(titleImage);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeString(price);
        dest.writeString(currency);
        // A null array is written as a length marker with no elements, which createIntArray turns
        // back into null.
        dest.writeIntArray(stickers);
        dest.writeInt(stickerConstant);
        dest.writeStringArray(bundledSkus);
        dest.writeByte((byte) (havePurchased ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild FennecProduct objects from a Parcel.
     */
    public static final Creator<FennecProduct> CREATOR = new Creator<FennecProduct>() {
        @Override
        public FennecProduct createFromParcel(Parcel in) {
            return new FennecProduct(in);
        }

        @Override
        public FennecProduct[] newArray(int size) {
            // Returns an array of nulls that Parcel fills when reading typed arrays.
            return new FennecProduct[size];
        }
    };

    @Override
    public String toString() {
        // Arrays are concatenated with Object.toString, so stickers and bundledSkus print as a
        // type and hash code, not their elements; productDetails is not included.
        return "sku:" + sku + ", titleImage:" + titleImage + ", title:" + title + ", description:" + description + ", type:" + type + ", price:" + price + ", currency:" + currency + ", stickers:" + stickers + ", stickerConstant:" + stickerConstant + ", bundledSkus:" + bundledSkus + ", havePurchased:" + havePurchased;
    }
}
