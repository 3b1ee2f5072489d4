/*
 * Drives the parent-side screens for a child against the test backend: friends, the watch phone
 * book, canned messages, conversation monitoring, SMS rules, e-mail friend requests, and importing
 * the device's contacts. Each test creates adults and a child with backend calls and signs a
 * parent in. It then moves from screen to screen by clicking, answers each dialog, and checks the
 * result on screen and in the backend. The backend is read again on every check through list, so a
 * wait re-polls the server each time. AddressBook is registered under the contacts authority so
 * that the import screen reads its fixed rows.
 */
package com.garrirex.messenger.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garrirex.messenger.Api.NetworkService;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.jdeferred2.Promise;
import org.junit.Test;
import org.robolectric.Robolectric;


/** A child's settings, from the child's Settings. */
public class ChildSettingsJobsTest extends ChildJobsBase {

    /**
     * Fetches one JSON array from the backend as the given adult: a GET on path with no body, then
     * the array under key, for example "childFriends" for a child's friend list. Each call goes to
     * the server anew, which is why the waits below can call it repeatedly until the stored state
     * catches up.
     */
    private static JsonArray list(JsonObject adult, String path, String key) {
        return call(adult, "GET", path, null).getAsJsonArray(key);
    }

    @Test
    public void managesAChildsFriends() throws Exception {
        // Pam is the parent and Fay becomes her friend before the child exists, so Fay can later
        // be offered from Pam's own friends for import.
        JsonObject pam = signUp("Pam"), fay = signUp("Fay");
        befriend(pam, login(fay), fay);
        JsonObject kid = newChild(pam, "Kem");
        signIn(pam);
        SettingChildFriendActivity setting = open(settingsOf(kid), R.id.tv_friend, SettingChildFriendActivity.class);
        SwitchCompat allow = setting.findViewById(R.id.switch_allow_friend), approval = setting.findViewById(R.id.switch_friend_approval);
        // Both switches must read as on before the first click, so that the click toggles the
        // stored state rather than the screen's initial state.
        waitUntil("the switches from the database", () -> allow.isChecked() && approval.isChecked());
        click(allow);
        // Turning off adding friends must leave new-friend approval on, so the check holds each
        // backend flag separately.
        waitUntil("adding friends forbidden", () -> !ctrl(kid, "allowAddDeleteFriends") && ctrl(kid, "newFriendApproval"));

        ChildFriendListActivity friends = open(setting, R.id.rl_child_friend, ChildFriendListActivity.class);
        click(friends.findViewById(R.id.toolbar_img_right));
        // Option 0 of the add menu imports from the parent's own friends; option 1, used in the
        // e-mail test, leads to a search instead.
        pick(friends, 0);
        ImportFriendListActivity mine = follow(friends, ImportFriendListActivity.class);
        click(row(mine, "Fay").findViewById(R.id.switch_icon));
        click(mine.findViewById(R.id.tv_import));
        answer(mine, "import_friend_success", true);
        String path = "/api/ctrl/friend/child/list?childId=" + id(kid);
        // Fay confirms the child friendship by its _id, taken from the first entry of the child's
        // friend list as read by the parent.
        call(fay, "POST", "/api/friend/confirm", body("friendData", list(pam, path, "childFriends").get(0).getAsJsonObject().get("_id").getAsString()));
        // Hands the import screen's result back to the friend list before its rows are searched
        // for Fay.
        result(friends, mine);
        row(friends, "Fay").findViewById(R.id.rl_friend).performLongClick();
        answer(friends, "delete_child_friend", true);
        // Removal must show both in the backend and on screen, so a stale list on either side
        // fails the wait.
        waitUntil("the friend removed", () -> list(pam, path, "childFriends").size() == 0 && rows(friends) == 0);
        // the child's list leaves the parent's cached friends alone
        Promise<?, ?, ?> own = NetworkService.getFriendList(context(), "", "1");
        waitUntil("the parent's friends", own::isResolved);
        // The child's list is fetched with the child's id and "0", after the parent's own list
        // with an empty id and "1". The first cached friend must still be Fay, even though she was
        // just removed from the child's friends.
        Promise<?, ?, ?> childs = NetworkService.getFriendList(context(), id(kid), "0");
        waitUntil("the child's friends", childs::isResolved);
        assertEquals(id(fay), SharedPreferenceUtils.getFriendList(context()).get(0).friend._id);
    }

    /** With a malformed number first. */
    @Test
    public void keepsTheWatchPhoneBook() throws Exception {
        JsonObject pam = signUp("Pam");
        JsonObject kid = newChild(pam, "Kev");
        bindWatch(kid);
        signIn(pam);
        ChildWatchPhoneBookHomeActivity book = open(settingsOf(kid), R.id.tv_phone_book, ChildWatchPhoneBookHomeActivity.class);
        SwitchCompat allow = book.findViewById(R.id.switch_allow_to_modify);
        TextView incoming = book.findViewById(R.id.tv_incoming_restriction);
        String yes = book.getString(R.string.yes_constant), no = book.getString(R.string.no_constant);
        // Modifying starts allowed and incoming calls start unrestricted, shown as the no string
        // in the summary.
        waitUntil("the settings from the database", () -> allow.isChecked() && no.equals(incoming.getText().toString()));
        click(allow);
        waitUntil("the child may not edit", () -> !ctrl(kid, "allowToModifyPhoneBook"));
        ChildWatchPhoneBookRestrictionActivity restriction = open(book, incoming, ChildWatchPhoneBookRestrictionActivity.class);
        click(restriction.findViewById(R.id.switch_restriction));
        // Turning the incoming restriction on changes both the backend flag and the summary text
        // on the phone book screen; the outgoing restriction must stay off.
        waitUntil("incoming calls restricted", () -> ctrl(kid, "incomingCallRestriction") && yes.equals(incoming.getText().toString()));
        assertFalse(ctrl(kid, "outgoingCallRestriction"));

        ChildWatchContactListActivity contacts = open(book, R.id.rl_open_phone_book, ChildWatchContactListActivity.class);
        click(contacts.findViewById(R.id.toolbar_img_right));
        pick(contacts, 1);
        AddContactActivity add = follow(contacts, AddContactActivity.class);
        type(add, R.id.et_first_name, "Grandma");
        // The hyphen in this number brings up the special-characters dialog. It is answered before
        // the number is replaced with one made only of digits and a leading '+'.
        type(add, R.id.et_phone_number, "0912-345");
        click(add.findViewById(R.id.toolbar_tv_right));
        answer(add, "add_phone_book_special_chars", true);
        type(add, R.id.et_phone_number, "+44912345");
        // Attaches a photo at index 0 before saving. The stored contact's photo must then be a URL
        // under the service's files path.
        add.getPhoto(photo(), 0);
        click(add.findViewById(R.id.toolbar_tv_right));
        // Saving asks the privacy question first and then confirms the add. Both are answered
        // before the backend is read for exactly one contact.
        answer(add, "import_friend_phone_book_privacy", true);
        answer(add, "add_phone_book", true);
        String path = "/api/contact?childId=" + id(kid);
        assertEquals(1, list(pam, path, "contacts").size());
        assertTrue(list(pam, path, "contacts").get(0).getAsJsonObject().get("photo").getAsString().startsWith("https://chat-service.example/files/"));
        result(contacts, add);

        ContactEditActivity edit = open(contacts, row(contacts, "Grandma").findViewById(R.id.rl_friend), ContactEditActivity.class);
        // The right toolbar text is clicked once before typing and once after, so the field is
        // edited and then saved.
        click(edit.findViewById(R.id.toolbar_tv_right));
        type(edit, R.id.et_phone_number, "+44999");
        click(edit.findViewById(R.id.toolbar_tv_right));
        answer(edit, "import_friend_phone_book_privacy", true);
        // The edit must replace the number of the one existing contact, so the check needs size 1
        // and the new number together.
        waitUntil("the number changed", () -> list(pam, path, "contacts").size() == 1
                && "+44999".equals(list(pam, path, "contacts").get(0).getAsJsonObject().get("phonenumber").getAsString()));
        result(contacts, edit);
        row(contacts, "Grandma").findViewById(R.id.rl_friend).performLongClick();
        answer(contacts, "delete_child_phone_book", true);
        waitUntil("the contact deleted", () -> list(pam, path, "contacts").size() == 0 && rows(contacts) == 0);

        // the deleted number may be added again
        click(contacts.findViewById(R.id.toolbar_img_right));
        pick(contacts, 1);
        add = follow(contacts, AddContactActivity.class);
        type(add, R.id.et_first_name, "Nan");
        // This is the same number as the deleted contact. With no photo, saving goes straight to
        // the add confirmation, so the only stored contact is now Nan.
        type(add, R.id.et_phone_number, "+44999");
        click(add.findViewById(R.id.toolbar_tv_right));
        answer(add, "add_phone_book", true);
        assertEquals("Nan", list(pam, path, "contacts").get(0).getAsJsonObject().get("firstname").getAsString());

        // the same number again, with a photo: the duplicate is flagged before it is added
        result(contacts, add);
        // Waits until Nan's row is listed, so that the next add is made while the list already
        // holds this number.
        waitUntil("the contact listed", () -> rows(contacts) == 1);
        click(contacts.findViewById(R.id.toolbar_img_right));
        pick(contacts, 1);
        add = follow(contacts, AddContactActivity.class);
        type(add, R.id.et_first_name, "Ned");
        type(add, R.id.et_phone_number, "+44999");
        add.getPhoto(photo(), 0);
        click(add.findViewById(R.id.toolbar_tv_right));
        // The duplicate dialog is declined, so the backend still holds one contact.
        answer(add, "dialog_contacts_duplicate", false);
        assertEquals(1, list(pam, path, "contacts").size());
    }

    @Test
    public void addsEditsAndDeletesCannedMessages() throws Exception {
        JsonObject pam = signUp("Pam");
        JsonObject kid = newChild(pam, "Kes");
        bindWatch(kid);
        signIn(pam);
        // The add screen opens from the toolbar's right image; a row tap later opens the same
        // editor on an existing message.
        ChildCannedMessageActivity canned = open(settingsOf(kid), R.id.tv_canned_message, ChildCannedMessageActivity.class);
        CannedMessageEditActivity edit = open(canned, R.id.toolbar_img_right, CannedMessageEditActivity.class);
        type(edit, R.id.et_message, "On my way");
        click(edit.findViewById(R.id.toolbar_tv_right));
        // Hands the editor's result back to the list so the new message has a row to tap.
        result(canned, edit);
        // Reopens the editor on the existing message. Saving replaces its text, so the first
        // stored message must then read Home soon.
        edit = open(canned, row(canned, "On my way"), CannedMessageEditActivity.class);
        type(edit, R.id.et_message, "Home soon");
        click(edit.findViewById(R.id.toolbar_tv_right));
        result(canned, edit);
        String path = "/api/ctrl/canned?childId=" + id(kid);
        assertEquals("Home soon", list(pam, path, "cannedMessages").get(0).getAsJsonObject().get("message").getAsString());
        row(canned, "Home soon").performLongClick();
        answer(canned, "delete_child_canned_message", true);
        waitUntil("the message deleted", () -> list(pam, path, "cannedMessages").size() == 0 && rows(canned) == 0);
    }

    /** The monitored child gets a tab on the Messages tab. */
    @Test
    public void monitorsAChildsConversations() throws Exception {
        JsonObject pam = signUp("Pam");
        JsonObject kid = newChild(pam, "Kol");
        signIn(pam);
        // Home is launched first, so settings open from it and the Messages tab can be checked on
        // this same instance.
        FennecHomeActivity home = launch(FennecHomeActivity.class, new Intent());
        ConversationMonitorActivity monitor = open(settingsOf(home, kid), R.id.tv_conversation, ConversationMonitorActivity.class);
        SwitchCompat on = monitor.findViewById(R.id.switch_monitor);
        // Monitoring starts off. One click records it in shared preferences under the child's id,
        // which is checked right away with no backend wait.
        assertFalse(on.isChecked());
        click(on);
        assertTrue(SharedPreferenceUtils.getChildMessageIsListening(context(), id(kid)));
        click(home.findViewById(R.id.img_message));
        // The tab layout may be absent until the Messages tab is shown, so the check looks it up
        // for null before reading its visibility.
        waitUntil("the child's tab", () -> home.findViewById(R.id.ll_message_tab) != null
                && home.findViewById(R.id.ll_message_tab).getVisibility() == View.VISIBLE);
    }

    @Test
    public void restrictsAndForwardsAChildsSms() throws Exception {
        JsonObject pam = signUp("Pam");
        JsonObject kid = newChild(pam, "Kia");
        bindWatch(kid);
        // The settings are written to the backend first, restriction off and forwarding on, so the
        // screen must load this mixed state from the server.
        call(pam, "PUT", "/api/ctrl/sms/setting?childId=" + id(kid), body("smsRestrictions", false, "forwardAllSMS", true));
        signIn(pam);
        ChildSmsRestrictionActivity sms = open(settingsOf(kid), R.id.tv_sms, ChildSmsRestrictionActivity.class);
        SwitchCompat restrict = sms.findViewById(R.id.switch_sms_restriction), forward = sms.findViewById(R.id.switch_forward);
        waitUntil("the settings from the database", forward::isChecked);
        assertFalse(restrict.isChecked());
        click(restrict);
        // Each click changes only its own flag, and the other flag is checked to keep its value.
        waitUntil("SMS restricted", () -> ctrl(kid, "smsRestrictions") && ctrl(kid, "forwardAllSMS"));
        click(forward);
        waitUntil("forwarding off", () -> !ctrl(kid, "forwardAllSMS") && ctrl(kid, "smsRestrictions"));
    }

    /** A child's friend by e-mail: the request sent for the child, then withdrawn on the same screen. */
    @Test
    public void asksAFriendForTheChildByEmailAndWithdraws() throws Exception {
        JsonObject pam = signUp("Pam"), gus = signUp("Gus");
        JsonObject kid = newChild(pam, "Kim");
        signIn(pam);
        // Opens the child's friend list directly with the child object, not through the settings
        // screen.
        ChildFriendListActivity friends = launch(ChildFriendListActivity.class, new Intent().putExtra(Child.TAG, child(pam, kid)));
        click(friends.findViewById(R.id.toolbar_img_right));
        pick(friends, 1);
        EmailAddFriendActivity search = follow(friends, EmailAddFriendActivity.class);
        type(search, R.id.et_account, login(gus));
        ((EditText) search.findViewById(R.id.et_account)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AddChildFriendDetailActivity detail = open(search, row(search, "Gus"), AddChildFriendDetailActivity.class);
        Button check = detail.findViewById(R.id.btn_check);
        String path = "/api/ctrl/friend/child/list?childId=" + id(kid), add = detail.getString(R.string.btn_add_friend);
        // The button reads add friend while no request exists. Clicking it toggles the button to
        // cancel request and back, and the child's backend list goes from 0 entries to 1 and back
        // to 0.
        waitUntil("not friends yet", () -> add.equals(check.getText().toString()));
        click(check);
        waitUntil("the request sent", () -> list(pam, path, "childFriends").size() == 1
                && detail.getString(R.string.btn_cancel_request).equals(check.getText().toString()));
        click(check);
        waitUntil("the request withdrawn", () -> list(pam, path, "childFriends").size() == 0 && add.equals(check.getText().toString()));
    }

    /** The phone's address book, as the contacts provider gives it: contact id, name, kind, value. */
    public static class AddressBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and order and returns the same four rows every time, laid out
         * in the caller's projection. The projection must have four columns in the order contact
         * id, name, MIME type and value; any other width makes addRow throw. Ann has a phone row
         * and an e-mail row, and Cy's number has the same digits as Ann's but no separators.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"1", "Ann", Phone.CONTENT_ITEM_TYPE, "0911 222-333"});
            c.addRow(new Object[]{"1", "Ann", Email.CONTENT_ITEM_TYPE, "ann@test.example"});
            c.addRow(new Object[]{"2", "Bob", Phone.CONTENT_ITEM_TYPE, "+44 20 7946"});
            c.addRow(new Object[]{"3", "Cy", Phone.CONTENT_ITEM_TYPE, "0911222333"});
            return c;
        }
        /**
         * Read-only: the write methods change nothing and report nothing changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The watch's phone book from the device's contacts: numbers keep digits and '+', and one number is imported once. */
    @Test
    public void importsThePhonesContactsOncePerNumber() throws Exception {
        JsonObject pam = signUp("Pam");
        JsonObject kid = newChild(pam, "Kev");
        signIn(pam);
        // Registers AddressBook under the contacts authority and grants READ_CONTACTS, so the
        // import screen reads these rows.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(android.app.Application.class.cast(context())).grantPermissions(Manifest.permission.READ_CONTACTS);
        ChildWatchContactListActivity contacts = launch(ChildWatchContactListActivity.class, new Intent().putExtra(Child.TAG, child(pam, kid)));
        click(contacts.findViewById(R.id.toolbar_img_right));
        // Option 0 of the watch contact list's add menu opens the import from the phone.
        pick(contacts, 0);
        ImportPhoneBookActivity phone = follow(contacts, ImportPhoneBookActivity.class);
        // Cy's row must be listed before the right toolbar text and the import button are clicked.
        row(phone, "Cy");
        click(phone.findViewById(R.id.toolbar_tv_right));
        click(phone.findViewById(R.id.tv_import));
        answer(phone, "import_friend_phone_book_privacy", true);
        answer(phone, "import_phone_book", true);
        result(contacts, phone);
        JsonArray stored = list(pam, "/api/contact?childId=" + id(kid), "contacts");
        // Three phone rows reach the import but only two are stored. Bob's +44 20 7946 keeps only
        // digits and '+', giving +44207946. Ann's 0911 222-333 and Cy's 0911222333 both reduce to
        // 0911222333, which is stored once.
        assertEquals(2, stored.size());
        assertTrue(stored.toString().contains("\"+44207946\"") && stored.toString().contains("\"0911222333\""));
        waitUntil("the imported contacts listed", () -> rows(contacts) == 2);
    }
}
