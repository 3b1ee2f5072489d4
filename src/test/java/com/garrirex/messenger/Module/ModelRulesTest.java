/*
 * Checks how the models are filled from backend JSON, cached as text in shared preferences, turned
 * into request bodies and carried through a Parcel. FRIEND is one friendship record shared by the
 * cache and parcel tests, and assertFriend checks every field it sets, down to the nested friend's
 * master. throughParcel writes a model to bytes and reads it back from a fresh Parcel, as an
 * intent hand-off would. The time-frame test changes the JVM's default zone and restores it in
 * finally, because that default is shared with every later test in the sandbox.
 */
package com.garrirex.messenger.Module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrirex.messenger.AppTestBase;
import com.garrirex.messenger.Utils.ContactUtils;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/** Rules of the models built from the backend's JSON, cached as text or passed in intents. */
public class ModelRulesTest extends AppTestBase {

    /**
     * A friendship with its flags, status and time, plus a friend user with one master; it carries
     * no isActivited key.
     */
    static final String FRIEND = "{\"_id\":\"f1\",\"confirm\":true,\"isInviter\":true,\"status\":5,\"updatedAt\":1700000000000,"
            + "\"friend\":{\"_id\":\"u1\",\"firstname\":\"Ann\",\"masters\":[{\"major\":\"p1\",\"relation\":20}]}}";

    static void assertFriend(Friend f) {
        assertEquals("f1", f._id);
        assertTrue(f.confirm);
        assertTrue(f.isInviter);
        assertEquals(5, f.status);
        assertEquals(1700000000000L, f.updatedAt);
        assertEquals("u1", f.friend._id);
        assertEquals("Ann", f.friend.firstname);
        assertEquals(1, f.friend.masters.size());
        assertEquals("p1", f.friend.masters.get(0).major);
        assertEquals(20, f.friend.masters.get(0).relation);
    }

    /** The friends array is cached as the server's text or as the app's list, and read back with Gson: JSON keys are field names. */
    @Test
    public void cachedFriendListsReadBackWithTheirFields() throws Exception {
        // Caches the server's whole reply; the list is then read back from its friends array.
        SharedPreferenceUtils.setFriendList(context(), new JSONObject("{\"success\":true,\"friends\":[" + FRIEND + "]}"));
        ArrayList<Friend> fromServer = SharedPreferenceUtils.getFriendList(context());
        assertEquals(1, fromServer.size());
        assertFriend(fromServer.get(0));
        // FRIEND has no isActivited key, yet the entry read from the server's text comes back
        // true.
        assertTrue(fromServer.get(0).isActivited);

        Friend parsed = new Friend(new JSONObject(FRIEND));
        assertFriend(parsed);
        // Cleared before caching so the read-back shows that the app's own list keeps this flag.
        parsed.isActivited = false;
        SharedPreferenceUtils.setFriendList(context(), new ArrayList<>(Arrays.asList(parsed)));
        ArrayList<Friend> fromApp = SharedPreferenceUtils.getFriendList(context());
        assertFriend(fromApp.get(0));
        assertFalse(fromApp.get(0).isActivited);
    }

    /** Server names: a time frame's id comes as "id" or "_id" and its length as "continue"; message payloads fill MessageData. */
    @Test
    public void backendJsonFillsTheModels() throws Exception {
        // Here the id arrives only as _id, and the length as continue, which lands in
        // time_continue.
        LocationPermission byUnderscore = new LocationPermission(new JSONObject(
                "{\"_id\":\"p9\",\"begin\":3600000,\"continue\":1800000,\"repeat\":127,\"offset\":2,\"active\":false}"));
        assertEquals("p9", byUnderscore.id);
        assertEquals(3600000L, byUnderscore.begin);
        assertEquals(1800000L, byUnderscore.time_continue);
        assertEquals(127, byUnderscore.repeat);
        assertEquals(2, byUnderscore.offset);
        assertFalse(byUnderscore.active);
        // With both keys present, id wins over _id.
        assertEquals("p1", new LocationPermission(new JSONObject("{\"id\":\"p1\",\"_id\":\"p2\"}")).id);

        // Every payload field is set to a distinct value so the joined string below shows each one
        // landed in its own field.
        RoomMessage doodle = new RoomMessage(new JSONObject("{\"id\":\"m1\",\"fromUserId\":\"u1\",\"type\":\"doodle\",\"createdAt\":5,"
                + "\"data\":{\"text\":\"t\",\"imageURL\":\"i\",\"voiceURL\":\"v\",\"stickerURL\":\"s\",\"scheduleId\":\"e\",\"isDoodle\":true}}"));
        assertEquals("t|i|v|s|e|true", String.join("|", doodle.data.text, doodle.data.imageURL, doodle.data.voiceURL,
                doodle.data.stickerURL, doodle.data.scheduleId, String.valueOf(doodle.data.isDoodle)));
        // A data that is no object leaves an empty payload, not a null one.
        assertEquals("", new RoomMessage(new JSONObject("{\"id\":\"m2\",\"data\":\"x\"}")).data.text);

        // Each master prints as "major: …, relation: …" inside the list's brackets, in array
        // order.
        User child = new User(new JSONObject("{\"_id\":\"c\",\"masters\":[{\"major\":\"p1\",\"relation\":20},{\"major\":\"p2\",\"relation\":5}]}"));
        assertEquals("[major: p1, relation: 20, major: p2, relation: 5]", child.masters.toString());

        FennecProduct product = new FennecProduct(new JSONObject("{\"sku\":\"cat\",\"stickers\":[3,\"x\",7],\"bundledSkus\":[\"a\",\"b\"]}"));
        // The non-number entry becomes 0 in place, so the array keeps its length and positions.
        assertArrayEquals(new int[]{3, 0, 7}, product.stickers);
        assertArrayEquals(new String[]{"a", "b"}, product.bundledSkus);
    }

    /** A time frame's start and end read "HH:mm" in UTC whatever the device's zone; the end wraps past midnight. */
    @Test
    public void timeFramesShowUtcTimes() {
        // Saved so the default zone can be restored in finally.
        TimeZone before = TimeZone.getDefault();
        // A zone offset by 5:30, so any formatting in local time would shift both the hour and the
        // minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            LocationPermission p = new LocationPermission();
            // 23:30 plus three whole days; the day part must not show in the result.
            p.begin = (23 * 60 + 30) * 60000L + 86400000L * 3;
            p.time_continue = 90 * 60000L;
            assertEquals("23:30", p.getStartTimeUTC0());
            // 23:30 plus 90 minutes is 25:00, which shows as 01:00 past midnight.
            assertEquals("01:00", p.getEndTimeUTC0());
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Parcelable> T throughParcel(T value) {
        Parcel out = Parcel.obtain();
        out.writeParcelable(value, 0);
        byte[] bytes = out.marshall();
        out.recycle();
        Parcel in = Parcel.obtain();
        in.unmarshall(bytes, 0, bytes.length);
        // Moves the read position back to the start so reading begins at the first byte.
        in.setDataPosition(0);
        // The model's own class loader lets readParcelable find its class.
        T copy = (T) in.readParcelable(value.getClass().getClassLoader());
        in.recycle();
        return copy;
    }

    /** The models handed on in intents come back whole, nested users and masters, a null photo and arrays included. */
    @Test
    public void parcelledModelsComeBackWhole() throws Exception {
        Friend friend = new Friend(new JSONObject(FRIEND));
        // A non-default flag, so a field left out of the parcel would show up here.
        friend.isActivited = false;
        Friend f = throughParcel(friend);
        assertFriend(f);
        assertFalse(f.isActivited);

        // The negative offset checks that signed values survive the parcel.
        LocationPermission p = throughParcel(new LocationPermission(new JSONObject(
                "{\"id\":\"p9\",\"begin\":3600000,\"continue\":1800000,\"repeat\":127,\"offset\":-1,\"active\":false}")));
        assertEquals("p9 3600000 1800000 127 -1 false", p.id + " " + p.begin + " " + p.time_continue + " " + p.repeat + " " + p.offset + " " + p.active);

        Contact contact = new Contact(new JSONObject("{\"_id\":\"c1\",\"firstname\":\"Cy\",\"lastname\":\"Lee\",\"phonenumber\":\"+4420\"}"));
        contact.isCheck = true;
        Contact c = throughParcel(contact);
        assertEquals("c1 Cy Lee +4420 true", c._id + " " + c.firstname + " " + c.lastname + " " + c.phonenumber + " " + c.isCheck);
        // The JSON had no photo key, and photo stays null across the parcel.
        assertNull(c.photo);

        RoomMessage message = new RoomMessage(new JSONObject("{\"id\":\"m1\",\"fromUserId\":\"u1\",\"type\":\"image\",\"createdAt\":5,\"isDelete\":true,"
                + "\"data\":{\"imageURL\":\"i\",\"isDoodle\":true,\"scheduleId\":\"e\"}}"));
        RoomMessage m = throughParcel(message);
        assertEquals("m1 u1 image 5 true", m.id + " " + m.fromUserId + " " + m.type + " " + m.createdAt + " " + m.isDelete);
        // The payloads are compared by their text form.
        assertEquals(message.data.toString(), m.data.toString());

        FennecProduct product = new FennecProduct(new JSONObject(
                "{\"sku\":\"cat\",\"title\":\"Cats\",\"price\":\"1\",\"stickers\":[3,7],\"stickerConstant\":107,\"bundledSkus\":[\"a\"],\"havePurchased\":true}"));
        FennecProduct q = throughParcel(product);
        assertEquals("cat Cats 1 107 true", q.sku + " " + q.title + " " + q.price + " " + q.stickerConstant + " " + q.havePurchased);
        assertArrayEquals(new int[]{3, 7}, q.stickers);
        assertArrayEquals(new String[]{"a"}, q.bundledSkus);
    }

    /** A contact without a photo sends no "photo" key; the phone-book lookup finds the first contact with the number. */
    @Test
    public void contactBodyAndLookupByNumber() throws Exception {
        Contact plain = new Contact(new JSONObject("{\"firstname\":\"Cy\",\"lastname\":\"Lee\",\"phonenumber\":\"0911\"}"));
        // The body keeps firstname, lastname and phonenumber in that order and adds no photo key
        // when there is none.
        assertEquals("{\"firstname\":\"Cy\",\"lastname\":\"Lee\",\"phonenumber\":\"0911\"}", plain.toJSONObject().toString());
        Contact pictured = new Contact(new JSONObject("{\"_id\":\"c2\",\"firstname\":\"Di\",\"photo\":\"http://p\",\"phonenumber\":\"0911\"}"));
        assertEquals("http://p", pictured.toJSONObject().getString("photo"));
        // _id is not sent in the body even though this contact has one.
        assertFalse(pictured.toJSONObject().has("_id"));

        // A blank default Contact comes first, then two contacts that share 0911.
        ArrayList<Contact> book = new ArrayList<>(Arrays.asList(new Contact(), plain, pictured));
        // Both plain and pictured have 0911; the first match in list order is returned, and the
        // blank contact does not match.
        assertSame(plain, ContactUtils.findContactByNumber(book, "0911"));
        // A prefix of a stored number is not a match.
        assertNull(ContactUtils.findContactByNumber(book, "091"));
    }
}
