/*
 * Drives the friend features end to end under Robolectric: each test creates users on the
 * stubserver Backend through call, links them with befriend or addChild, signs one in, then clicks
 * through the activities and waits until the screens and the backend's answers agree. The static
 * helpers are shared: call posts key-value bodies with a user's headers, friends reads a user's
 * friend records back, names and row read what a RecyclerView currently shows, and dialog waits
 * for a tagged DialogFragment. The QR tests pair frameOfQRCode, which renders a user's code into a
 * camera frame, with scan, which feeds that frame to the scanner. frameOfQRCode signs in as the
 * code's owner, so the scanning user must sign in after it.
 */
package com.garrirex.messenger.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garrirex.messenger.AppTestBase;
import com.garrirex.messenger.CallRTCActivity;
import com.garrirex.messenger.DialogFragment.PhotoPreviewFragment;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Backend;

/** Friends from the Friend tab, two or three users on the backend stand-in. */
public class FriendJobsTest extends AppTestBase {

    /**
     * Builds a JSON body from kv read as alternating key and value, so "friend", email becomes
     * {"friend": email}. No kv gives an empty body, and an odd count throws on the missing value.
     * The request goes straight to the server's backend with who's headers, not through the app.
     */
    public static JsonObject call(JsonObject who, String method, String path, String... kv) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) body.addProperty(kv[i], kv[i + 1]);
        return server.backend.call(method, path, Backend.headers(who), body);
    }

    /**
     * Reads the id from the user object of a signUp result; email below reads the same object.
     */
    public static String id(JsonObject who) {
        return who.getAsJsonObject("user").get("_id").getAsString();
    }

    static String email(JsonObject who) {
        return who.getAsJsonObject("user").get("email").getAsString();
    }

    /** a asks, b accepts. */
    public static void befriend(JsonObject a, JsonObject b) {
        // The invite answer carries the friendDataId of the new record, and b confirms that id, so
        // the two calls only work in this order.
        String f = call(a, "POST", "/api/friend/invite", "friend", email(b)).get("friendDataId").getAsString();
        call(b, "POST", "/api/friend/confirm", "friendData", f);
    }

    public static String addChild(JsonObject parent, String name) {
        // System.nanoTime is appended to the lowercased name so that repeated calls with the same
        // name give distinct accounts. The password and access code are each sent with a matching
        // confirm or accessVerify value. Returns the new child's _id.
        return call(parent, "POST", "/api/register/child", "account", name.toLowerCase() + System.nanoTime(), "password", "kid123",
                "confirm", "kid123", "firstname", name, "lastname", "", "access", "1234", "accessVerify", "1234",
                "relationship", "mum", "timezoneId", "UTC").getAsJsonObject("child").get("_id").getAsString();
    }

    /** First names of the other users in who's friend records, confirmed or pending. */
    static List<String> friends(JsonObject who, boolean confirmed) {
        List<String> out = new ArrayList<>();
        // Keeps only records whose confirm flag equals confirmed, so false gives pending requests
        // and true gives accepted friends; each record's friend object is read as the other user.
        for (JsonElement f : call(who, "GET", "/api/friend/list").getAsJsonArray("friends"))
            if (f.getAsJsonObject().get("confirm").getAsBoolean() == confirmed)
                out.add(f.getAsJsonObject().getAsJsonObject("friend").get("firstname").getAsString());
        return out;
    }

    /** Names shown in a list's rows (views with id tv_name). */
    static List<String> names(View list) {
        List<String> out = new ArrayList<>();
        collect(list, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when the view or any ancestor is hidden or detached, so rows hidden by
        // a search filter drop out; names come in depth-first view order.
        if (v.getId() == R.id.tv_name && v.isShown()) out.add(((TextView) v).getText().toString().trim());
        // Recurses into every child so a name nested anywhere inside a row is found.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static View row(RecyclerView list, String name) {
        // Only rows the RecyclerView currently has attached are searched, so a row that is not
        // bound returns null. The tests use this both to wait for a row and to confirm it is gone.
        for (int i = 0; i < list.getChildCount(); i++)
            if (names(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        return null;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    public static FennecHomeActivity home() {
        FennecHomeActivity home = launch(FennecHomeActivity.class, new Intent());
        // Launching returns before the friend tab has inflated; the search view appearing is the
        // sign that it has.
        waitUntil("the friend tab", () -> home.findViewById(R.id.search_view) != null);
        return home;
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment[] d = new DialogFragment[1];
        // The one-element array lets the lambda store the fragment it found. It waits for both the
        // fragment with this tag and its Dialog, since getDialog stays null until the dialog is
        // created and callers go straight to getDialog().findViewById.
        waitUntil("dialog " + tag, () -> (d[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null && d[0].getDialog() != null);
        return d[0];
    }

    @Test
    public void friendTabListsFriendsAndOwnChildrenAndSearchesThem() throws Exception {
        JsonObject ann = signUp("Ann"), bob = signUp("Bob"), cid = signUp("Cid");
        // Ann invites Bob while Cid invites Ann, so the list must show friends on both sides of an
        // invitation.
        befriend(ann, bob);
        befriend(cid, ann);
        // Kim is Ann's child and is expected on the same tab as her friends.
        addChild(ann, "Kim");
        signIn(ann);
        FennecHomeActivity home = home();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        waitUntil("friends and child", () -> names(list).containsAll(Arrays.asList("Bob", "Cid", "Kim")));
        // The Firebase step it starts: the stand-in's custom token signs in.
        waitUntil("the Firebase sign-in", () -> !SharedPreferenceUtils.getFirebaseUserToken(home).isEmpty());

        SearchView search = home.findViewById(R.id.search_view);
        // The query "ci" must narrow the rows to exactly Cid; equals rather than containsAll
        // proves Bob and Kim are hidden, since names counts only shown views.
        search.setQuery("ci", false);
        waitUntil("the search result", () -> names(list).equals(Arrays.asList("Cid")));
        // Clearing the query must bring every row back.
        search.setQuery("", false);
        waitUntil("the whole list again", () -> names(list).containsAll(Arrays.asList("Bob", "Cid", "Kim")));
    }

    @Test
    public void aFriendFoundByEmailIsInvitedAndTheRequestCancelled() throws Exception {
        JsonObject ann = signUp("Ann"), bob = signUp("Bob");
        signIn(ann);
        FennecHomeActivity home = home();
        // The left toolbar button opens the add-friend screen, and its email option opens the
        // search by email.
        home.findViewById(R.id.toolbar_img_left).performClick();
        AddFriendActivity add = follow(home, AddFriendActivity.class);
        add.findViewById(R.id.btn_email_add).performClick();
        EmailAddFriendActivity search = follow(add, EmailAddFriendActivity.class);
        EditText field = search.findViewById(R.id.et_account);
        field.setText(email(bob));
        // The search is fired through the keyboard's search action once the text is set.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.recyclerview);
        waitUntil("Bob in the results", () -> row(results, "Bob") != null);
        row(results, "Bob").performClick();
        AddFriendDetailActivity detail = follow(search, AddFriendDetailActivity.class);
        waitUntil("the card", () -> text(detail, R.id.tv_name).equals("Bob"));

        // The same btn_check toggles: the first click sends the invite and its label turns to
        // cancel, and a second click withdraws the invite.
        detail.findViewById(R.id.btn_check).performClick();
        waitUntil("Bob has the request", () -> friends(bob, false).contains("Ann"));
        // The first notification on Bob's page 0 must name Ann.
        String note = call(bob, "GET", "/api/notifications?page=0").getAsJsonArray("notifications").get(0).getAsJsonObject().get("text").getAsString();
        assertTrue(note.contains("Ann"));
        waitUntil("the cancel button", () -> text(detail, R.id.btn_check).equals(detail.getString(R.string.btn_cancel_request)));

        detail.findViewById(R.id.btn_check).performClick();
        // Withdrawing removes the pending record entirely, so Bob's pending list is empty again
        // and the button returns to add.
        waitUntil("the request withdrawn", () -> friends(bob, false).isEmpty());
        waitUntil("the add button again", () -> text(detail, R.id.btn_check).equals(detail.getString(R.string.btn_add_friend)));
    }

    /** The frame the host's camera delivers when it sees the QR code that QRCodeImageActivity shows for who. */
    static byte[] frameOfQRCode(JsonObject who, int[] size) throws Exception {
        // Signs in as who so that QRCodeImageActivity shows that user's code; the caller must sign
        // in the scanning user afterwards.
        signIn(who);
        QRCodeImageActivity image = launch(QRCodeImageActivity.class, new Intent());
        Bitmap code = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
        // size is an out-parameter: the width goes in size[0] and the height in size[1], both
        // needed later for the camera's preview size.
        size[0] = code.getWidth();
        size[1] = code.getHeight();
        // NV21 holds a full-size luma plane followed by chroma at a quarter of the resolution,
        // width*height*3/2 bytes in all. For example, a 300 by 300 code needs 135000 bytes, of
        // which only the first 90000 are written here; the chroma bytes stay zero.
        byte[] nv21 = new byte[size[0] * size[1] * 3 / 2];
        for (int y = 0; y < size[1]; y++)
            for (int x = 0; x < size[0]; x++) {
                int c = code.getPixel(x, y);
                // Luma uses the 0.299, 0.587 and 0.114 weights in thousandths: a black pixel gives
                // 0 and a white one (255*1000)/1000 = 255, which the byte cast stores as the bit
                // pattern 0xFF.
                nv21[y * size[0] + x] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
            }
        return nv21;
    }

    /** Opens the scanner from the add-friend screen and hands it the frame: the card that opens. */
    static AddFriendDetailActivity scan(byte[] frame, int[] size) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddFriendActivity add = launch(AddFriendActivity.class, new Intent());
        add.findViewById(R.id.btn_qrcode_add).performClick();
        QRCodeScanActivity scanner = follow(add, QRCodeScanActivity.class);
        SurfaceView preview = scanner.findViewById(R.id.capture_preview);
        // Each registered callback is told by hand that the surface exists; the scanner's camera
        // field is read only after this.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(preview.getHolder());
        // The scanner keeps its camera in a private field named camera, read by reflection.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // The preview size must match the frame's width and height so the scanner reads the bytes
        // with the right row length.
        parameters.setPreviewSize(size[0], size[1]);
        camera.setParameters(parameters);
        // Delivers the frame as one preview frame; the detail card that the decoded code opens is
        // what this method returns.
        shadowOf(camera).invokePreviewCallback(frame);
        return follow(scanner, AddFriendDetailActivity.class);
    }

    @Test
    public void aFriendsQRCodeSeenByTheCameraOpensTheCardToInviteThem() throws Exception {
        JsonObject ann = signUp("Ann"), bob = signUp("Bob");
        int[] size = new int[2];
        // The frame is made while Bob is signed in, then Ann signs in to scan it.
        byte[] frame = frameOfQRCode(bob, size);
        signIn(ann);
        AddFriendDetailActivity detail = scan(frame, size);
        waitUntil("Bob's card", () -> text(detail, R.id.tv_name).equals("Bob"));
        detail.findViewById(R.id.btn_check).performClick();
        waitUntil("Bob has the request", () -> friends(bob, false).contains("Ann"));
    }

    @Test
    public void ownQRCodeMakesNoFriend() throws Exception {
        JsonObject ann = signUp("Ann");
        int[] size = new int[2];
        AddFriendDetailActivity detail = scan(frameOfQRCode(ann, size), size);
        waitUntil("own card", () -> text(detail, R.id.tv_name).equals("Ann"));
        // Scanning one's own code still opens the card; only the add click is refused, with an
        // error dialog, and no pending record is made.
        detail.findViewById(R.id.btn_check).performClick();
        DialogFragment error = dialog(detail, "");
        assertEquals(detail.getString(R.string.error_youCannotAddYourselfFriend),
                ((TextView) error.getDialog().findViewById(R.id.dialog_tv_message)).getText().toString());
        assertTrue(friends(ann, false).isEmpty());
    }

    /** The host's contacts provider, with two people. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection as its columns, and addRow needs each row
            // to have as many values as there are columns, so this answers only projections of
            // four columns.
            MatrixCursor c = new MatrixCursor(projection);
            String phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, mail = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
            // A row is returned only when its mime type, row[2], is among the selection args, so
            // asking for both the phone and email kinds gives all three rows and null args give an
            // empty cursor. Zoe has two rows sharing id 1.
            for (Object[] row : new Object[][]{{"1", "Zoe", phone, "+15550100"}, {"1", "Zoe", mail, "zoe@test.example"}, {"2", "eve", phone, "+15550111"}})
                if (args != null && Arrays.asList(args).contains((String) row[2])) c.addRow(row); // no photos
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Read-only: no type, no inserts, and zero rows changed by delete or update.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPhoneContactIsInvitedBySmsOrMailAndAnyAppByTheChooser() throws Exception {
        signIn(signUp("Ann"));
        // Registers Contacts under the contacts authority so that the app's contact queries reach
        // it; READ_CONTACTS is granted before the import screen launches.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddFriendActivity add = launch(AddFriendActivity.class, new Intent());
        add.findViewById(R.id.btn_invite_from_phone).performClick();
        ImportContactActivity contacts = follow(add, ImportContactActivity.class);
        RecyclerView list = contacts.findViewById(R.id.recyclerview);
        // equals demands exactly "eve" then "Zoe", so the lowercase name must sort first; a
        // case-sensitive sort would reverse them, since 'Z' (90) comes before 'e' (101).
        waitUntil("the contacts, sorted", () -> names(list).equals(Arrays.asList("eve", "Zoe")));
        row(list, "Zoe").findViewById(R.id.tv_invite).performClick();
        ContactDetailActivity detail = follow(contacts, ContactDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.recyclerview);
        // Zoe's detail lists three rows; the second holds the phone button and the third the mail
        // button.
        waitUntil("number and mail", () -> rows.getChildCount() == 3);

        // The signed-in user's account must appear in each invitation text.
        String account = SharedPreferenceUtils.getMyselfUser(detail).getUserAccount();
        rows.getChildAt(1).findViewById(R.id.btn_phone).performClick();
        // The started intent carries the actual SMS or mail intent in EXTRA_INTENT, so the inner
        // one is read. getNextStartedActivity takes intents in start order, so each read sees the
        // intent of the click just made.
        Intent sms = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:+15550100", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(account));
        rows.getChildAt(2).findViewById(R.id.btn_mail).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:zoe@test.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(account));

        // 19d: any app through the chooser
        add.findViewById(R.id.btn_invite_from_app).performClick();
        Intent chooser = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(account));
    }

    @Test
    public void aFriendsCardLeadsToChatVideoCallAndPhoto() throws Exception {
        JsonObject ann = signUp("Ann"), bob = signUp("Bob");
        befriend(ann, bob);
        // Bob gets a photo URL so that his card has a photo to open.
        call(bob, "POST", "/api/user/update", "photo", "https://chat-service.example/files/bob.jpg");
        signIn(ann);
        FennecHomeActivity home = home();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        waitUntil("Bob", () -> row(list, "Bob") != null);
        row(list, "Bob").performClick();
        UserPreviewActivity card = follow(home, UserPreviewActivity.class);
        assertEquals("Bob", text(card, R.id.tv_name));

        card.findViewById(R.id.img_chat).performClick();
        follow(card, ChatBasicActivity.class);
        ShadowSettings.setCanDrawOverlays(true);
        card.findViewById(R.id.img_video_call).performClick();
        // Each getNextStartedActivity call removes the intent it returns, so the loop drains
        // earlier intents until CallRTCActivity's appears.
        waitUntil("the call screen", () -> {
            Intent next = shadowOf(card).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(CallRTCActivity.class.getName());
        });
        card.findViewById(R.id.img_photo).performClick();
        // The photo button opens PhotoPreviewFragment inside the card rather than starting a new
        // activity.
        waitUntil("the photo", () -> card.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PhotoPreviewFragment));
    }

    @Test
    public void aLongPressedFriendIsDeletedAfterConfirming() throws Exception {
        JsonObject ann = signUp("Ann"), bob = signUp("Bob");
        befriend(ann, bob);
        signIn(ann);
        FennecHomeActivity home = home();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        waitUntil("Bob", () -> row(list, "Bob") != null);
        row(list, "Bob").performLongClick();
        // Long-pressing a friend opens the dialog tagged delete_friend, and its positive button
        // confirms.
        dialog(home, "delete_friend").getDialog().findViewById(R.id.dialog_btn_positive).performClick();
        // The backend record and the on-screen row must both disappear.
        waitUntil("Bob gone from the stand-in", () -> friends(ann, true).isEmpty());
        waitUntil("Bob gone from the list", () -> row(list, "Bob") == null);
    }

    @Test
    public void notificationsAcceptAFriendRequestAndDenyARoleInvitation() throws Exception {
        JsonObject ann = signUp("Ann"), bob = signUp("Bob"), cid = signUp("Cid");
        // Bob's invite is left unconfirmed so that Ann has a friend request.
        call(bob, "POST", "/api/friend/invite", "friend", email(ann));
        String kim = addChild(cid, "Kim");
        // Cid invites Ann to manage Cid's child Kim, which gives Ann a second notification.
        call(cid, "POST", "/api/child/manager/invite", "inviteId", id(ann), "child", kim);
        signIn(ann);
        FennecHomeActivity home = home();
        home.findViewById(R.id.toolbar_img_right).performClick();
        NotificationActivity notes = follow(home, NotificationActivity.class);
        RecyclerView list = notes.findViewById(R.id.recyclerview);
        waitUntil("both notifications", () -> list.getChildCount() == 2);
        // newest first: Cid's invitation, then Bob's request
        list.getChildAt(1).findViewById(R.id.img_btn_confirm).performClick();
        waitUntil("Ann and Bob friends", () -> friends(ann, true).contains("Bob"));
        // After accepting, the row stays, but its ll_btn buttons become GONE once the list
        // reloads.
        waitUntil("the list reloaded", () -> list.getChildAt(1).findViewById(R.id.ll_btn).getVisibility() == View.GONE);
        list.getChildAt(0).findViewById(R.id.img_btn_deny).performClick();
        // Denying must leave Kim without managers and Ann with no children.
        waitUntil("no manager", () -> call(cid, "GET", "/api/child/manager/list?child=" + kim).getAsJsonArray("manager").size() == 0);
        assertEquals(0, call(ann, "GET", "/api/child/list").getAsJsonArray("children").size());
    }
}
