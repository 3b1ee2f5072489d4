/*
 * Tests buying a locked sticker set. chat() creates two friends and opens their room,
 * tapCatStickers taps the locked set, which starts ShopActivity, and purchases() reads what the
 * backend recorded for the user. Without a billing client answering, the shop lists nothing and
 * the set stays locked. With Play, a BillingClient subclass wired into ShopActivity's
 * GooglePlayBilling by reflection, the shop lists five products and a buy launches a flow.
 * Play.bought then delivers a purchase that the app saves and consumes, and once home reloads the
 * purchase list the set opens. chat() must run first, since it sets me.
 */
package com.garrirex.messenger.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.*;
import com.garrirex.messenger.AppTestBase;
import com.garrirex.messenger.Module.ChatListData;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.GooglePlayBilling;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.Backend;

/** The sticker shop, reached from a locked sticker set in a chat. */
public class ShopJobsTest extends AppTestBase {

    /**
     * Set by chat(); purchases() sends its headers, so it needs chat() to have run.
     */
    private JsonObject me;

    /** A signed-in user with one friend, in their single chat room. */
    private ChatBasicActivity chat() throws Exception {
        me = signUp("Sam");
        JsonObject friend = signUp("Fay");
        JsonObject invite = new JsonObject();
        invite.addProperty("friend", friend.getAsJsonObject("user").get("email").getAsString());
        JsonObject f = new JsonObject();
        // Friendship comes from an invite and then a confirm, which uses the friendDataId the
        // invite returned.
        f.addProperty("friendData", server.backend.call("POST", "/api/friend/invite", Backend.headers(me), invite).get("friendDataId").getAsString());
        server.backend.call("POST", "/api/friend/confirm", Backend.headers(friend), f);
        signIn(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The room between the two users is fetched, converted from Gson to the org.json form that
        // ChatListData's constructor takes, and passed as the ChatListData.TAG extra.
        JsonObject room = server.backend.call("GET", "/api/chatroom/user/room?targetUserId=" + friend.getAsJsonObject("user").get("_id").getAsString(),
                Backend.headers(me), null).getAsJsonObject("room");
        ChatListData data = new ChatListData(new JSONObject(room.toString()));
        return launch(ChatBasicActivity.class, new Intent(context(), ChatBasicActivity.class).putExtra(ChatListData.TAG, data));
    }

    /** Taps the cat set (tag 107: 8 friends or a purchase unlock it) among the chat's sticker titles. */
    private static void tapCatStickers(ChatBasicActivity chat) {
        chat.findViewById(R.id.img_sticker).performClick();
        RecyclerView titles = chat.findViewById(R.id.sticker_view).findViewById(R.id.recyclerview);
        waitUntil("the sticker titles", () -> titles.getChildCount() > 0);
        // The cat title sits at adapter position 8, which may be unbound; scrolling and then
        // waiting for its view holder makes it bound before the click, since
        // findViewHolderForAdapterPosition returns null for unbound positions.
        titles.scrollToPosition(8);
        waitUntil("the cat title", () -> titles.findViewHolderForAdapterPosition(8) != null);
        titles.findViewHolderForAdapterPosition(8).itemView.performClick();
    }

    private List<JsonObject> purchases() {
        List<JsonObject> out = new ArrayList<>();
        // Each call reads the backend's current purchase list for me, so waits can poll it.
        server.backend.call("GET", "/api/purchase", Backend.headers(me), null).getAsJsonArray("purchases").forEach(p -> out.add(p.getAsJsonObject()));
        return out;
    }

    @Test
    public void withoutPlayNothingIsBoughtAndTheSetStaysLocked() throws Exception {
        ChatBasicActivity chat = chat();
        tapCatStickers(chat);
        Intent toShop = nextStarted(chat);
        assertEquals(ShopActivity.class.getName(), toShop.getComponent().getClassName());
        ShopActivity shop = launch(ShopActivity.class, toShop);
        RecyclerView products = shop.findViewById(R.id.recyclerview);
        // With no billing client answering, no product details arrive and the list is empty.
        assertEquals(0, products.getAdapter().getItemCount());
        shop.onBackPressed();
        // Leaving without buying must not report RESULT_OK to the chat.
        assertNotEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertTrue(purchases().isEmpty());
        // Tapping again still leads to the shop, so nothing was unlocked.
        tapCatStickers(chat);
        assertEquals(ShopActivity.class.getName(), nextStarted(chat).getComponent().getClassName());
    }

    @Test
    public void aPurchaseHandedInByPlayUnlocksTheSet() throws Exception {
        ChatBasicActivity chat = chat();
        tapCatStickers(chat);
        // buildActivity creates the activity without running its lifecycle, so Play is wired in
        // before setup drives it through creation.
        ActivityController<ShopActivity> c = Robolectric.buildActivity(ShopActivity.class, nextStarted(chat));
        Play play = new Play(c.get());
        ShopActivity shop = c.setup().get();
        RecyclerView products = shop.findViewById(R.id.recyclerview);
        // Five rows, one per product that Play lists.
        waitUntil("the products Play listed", () -> products.getChildCount() == 5);
        products.getChildAt(1).performClick();
        waitUntil("the buy screen", () -> shop.findViewById(R.id.btn_buy) != null);
        // $0.99 is Play's formattedPrice, shown as given.
        assertEquals("$0.99", ((TextView) shop.findViewById(R.id.tv_price)).getText().toString());
        shop.findViewById(R.id.btn_buy).performClick();
        // The buy button launched exactly one billing flow.
        assertEquals(1, play.flows);

        // Play answers the flow by reporting the purchase through the app's own listener.
        play.bought("sticker_cat01");
        // Waits both for the backend to record the purchase and for the buy screen to leave the
        // back stack.
        waitUntil("the purchase saved and the list back", () -> !purchases().isEmpty()
                && shop.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals("sticker_cat01", purchases().get(0).get("sku").getAsString());
        shop.onBackPressed();
        // Back now finishes the shop with RESULT_OK, and the purchase was consumed exactly once
        // through Play.consumeAsync.
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals(1, play.consumed);

        // Starting home must store the purchases locally; the next tap then starts no activity,
        // which means the set is open.
        launch(FennecHomeActivity.class, new Intent(context(), FennecHomeActivity.class));
        waitUntil("the purchases read back", () -> !SharedPreferenceUtils.getPurchaseList(context()).isEmpty());
        tapCatStickers(chat);
        assertNull(nextStarted(chat));
    }

    /** Google Play's part, handed in by the test: a billing client that answers as Play would. */
    static class Play extends BillingClient {
        /**
         * The app's own PurchasesUpdatedListener, taken from GooglePlayBilling, through which
         * bought reports purchases.
         */
        final PurchasesUpdatedListener app;
        /**
         * Counts of launchBillingFlow and consumeAsync calls, read by the test.
         */
        int flows, consumed;
        /**
         * One OK result shared by every answer.
         */
        final BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        /**
         * Builds a GooglePlayBilling for the shop, keeps its listener, replaces its billingClient
         * with this, and installs it as the shop's googlePlayBilling, all through private fields.
         * The field names must match exactly, or getDeclaredField throws.
         */
        Play(ShopActivity shop) throws Exception {
            GooglePlayBilling billing = new GooglePlayBilling(shop);
            app = (PurchasesUpdatedListener) field(GooglePlayBilling.class, "purchasesUpdatedListener").get(billing);
            field(GooglePlayBilling.class, "billingClient").set(billing, this);
            field(ShopActivity.class, "googlePlayBilling").set(shop, billing);
        }

        static Field field(Class<?> c, String name) throws Exception {
            // getDeclaredField searches only the class itself, not its superclasses, and finds
            // private fields; setAccessible then opens the field to reflection.
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }

        void bought(String sku) throws Exception {
            // The JSON follows a Play purchase record: purchaseState 0 and the token token-<sku>,
            // which consumeAsync later hands back.
            app.onPurchasesUpdated(ok, List.of(new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.garrirex.messenger\",\"productId\":\""
                    + sku + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-" + sku + "\",\"quantity\":1}", "sig")));
        }

        /**
         * Connection setup finishes at once with OK, on the caller's thread.
         */
        @Override public void startConnection(BillingClientStateListener l) { l.onBillingSetupFinished(ok); }

        @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) {
            List<ProductDetails> list = new ArrayList<>();
            try {
                // ProductDetails has no public constructor, so its String constructor, which
                // parses a JSON description, is called by reflection.
                Constructor<ProductDetails> make = ProductDetails.class.getDeclaredConstructor(String.class);
                make.setAccessible(true);
                // The requested params are ignored, and all five products are answered every time.
                // Each costs 990000 micros, that is 990000 / 1000000 = 0.99 USD, formatted as
                // $0.99.
                for (String sku : new String[]{"sticker_bundle01", "sticker_cat01", "sticker_dog01", "sticker_tiger01", "sticker_monkey01"})
                    list.add(make.newInstance("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"title\":\"" + sku + " (Fennec)\",\"name\":\"" + sku
                            + "\",\"description\":\"stickers\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":990000,"
                            + "\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\",\"offerIdToken\":\"t\"}}"));
            } catch (Exception e) {
                // Failing to build the objects fails the test.
                throw new AssertionError(e);
            }
            l.onProductDetailsResponse(ok, list);
        }

        /**
         * Counts the flow and reports it as started; the purchase itself arrives only when the
         * test calls bought.
         */
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { flows++; return ok; }
        /**
         * Counts the consume and answers OK with the purchase token from the params.
         */
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { consumed++; l.onConsumeResponse(ok, p.getPurchaseToken()); }
        /**
         * Always reports a ready, connected client.
         */
        @Override public boolean isReady() { return true; }
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        /**
         * The remaining calls answer OK or do nothing, and their listeners are never called.
         */
        @Override public void endConnection() { }
        @Override public BillingResult isFeatureSupported(String f) { return ok; }
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return ok; }
        @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return ok; }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return ok; }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { }
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { }
        @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { }
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { }
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { }
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
    }
}
