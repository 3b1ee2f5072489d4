/*
 * Models an account holder, adult or child, with identity strings, a birthday, a gender code,
 * flags, a list of Master entries and a time zone id. It converts between JSON, an Android Parcel
 * and a reduced JSON form for sending, and it can copy its shared fields into an Adult. Every
 * constructor sets defaults first (gender 1, allowAddDeleteFriends true, empty strings and an
 * empty list), so a missing key never leaves a field null. getName feeds NAME_COMPARATOR, which
 * sorts users by display name with the locale's Collator.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.garrirex.messenger.Utils.Utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable {
    public static final String TAG = User.class.getSimpleName();

    public String _id;
    public String email;
    public String account;
    public String firstname;
    public String lastname;
    public String nickname;
    public String photo;
    public long birthday;
    public int gender;
    public boolean isChild;
    /**
     * isCheck is never read from JSON or written to it; it travels only through the Parcel and
     * toString.
     */
    public boolean isCheck;
    public boolean allowAddDeleteFriends;
    public ArrayList<Master> masters;
    /**
     * Schedule.getScheduleTime passes this id to TimeZone.getTimeZone.
     */
    public String timezoneId;

    public User(){
        gender = 1;
        isChild = false;
        isCheck = false;
        allowAddDeleteFriends = true;
        timezoneId = "";

        this._id = "";
        this.email = "";
        this.account = "";
        this.firstname = "";
        this.lastname = "";
        this.nickname = "";
        this.photo = "";
        this.birthday = 0;
        this.gender = 1;
        this.isChild = false;
        masters = new ArrayList<>();
        this.timezoneId= "";
    }

    /**
     * Fields are read in the exact order writeToParcel writes them, with masters between photo and
     * birthday. Moving one line on either side shifts every later value.
     */
    protected User(Parcel in) {
        gender = 1;
        isChild = false;
        isCheck = false;
        allowAddDeleteFriends = true;
        timezoneId = "";

        _id = in.readString();
        email = in.readString();
        account = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        nickname = in.readString();
        photo = in.readString();
        masters = in.createTypedArrayList(Master.CREATOR);
        birthday = in.readLong();
        gender = in.readInt();
        isChild = in.readByte() != 0;
        isCheck = in.readByte() != 0;
        allowAddDeleteFriends = in.readByte() != 0;
        timezoneId = in.readString();
    }

    public User(JSONObject data){
        _id = "";
        email = "";
        account = "";
        firstname = "";
        lastname = "";
        nickname = "";
        photo = "";
        masters = new ArrayList<>();
        birthday = 0;
        gender = 1;
        isChild = false;
        isCheck = false;
        allowAddDeleteFriends = true;
        timezoneId = "";
        // Schedule's list parsing passes null here for any element that is not an object. Such an
        // element becomes a default user plus a log entry.
        if(data == null) {
            Log.e(TAG, "data has no value");
            return;
        }

        if(data.has("_id")){
            this._id = data.optString("_id", "");
        }

        if(data.has("email")){
            this.email = data.optString("email", "");
        }

        if(data.has("account")){
            this.account = data.optString("account", "");
        }

        if(data.has("firstname")){
            this.firstname = data.optString("firstname", "");
        }

        if(data.has("lastname")){
            this.lastname = data.optString("lastname", "");
        }

        if(data.has("nickname")){
            this.nickname = data.optString("nickname", "");
        }

        if(data.has("photo")){
            this.photo = data.optString("photo", "");
        }

        if(data.has("birthday")){
            this.birthday = data.optLong("birthday", 0);
        }

        if(data.has("gender")){
            // A gender value that cannot be read as a number falls back to 1, the same as the
            // default.
            this.gender = data.optInt("gender", 1);
        }

        if(data.has("isChild")){
            this.isChild = data.optBoolean("isChild", false);
        }

        if(data.has("allowAddDeleteFriends")){
            this.allowAddDeleteFriends = data.optBoolean("allowAddDeleteFriends", true);
        }

        // Each element goes to Master's JSON constructor; an element that is not an object arrives
        // there as null.
        if(data.has("masters")){
            JSONArray array = data.optJSONArray("masters");
            for(int i = 0; i < array.length(); i ++){
                Master m = new Master(array.optJSONObject(i));
                masters.add(m);
            }
        }

        if(data.has("timezoneId")){
            this.timezoneId = data.optString("timezoneId", "");
        }
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them. Booleans are written as
     * bytes, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(email);
        dest.writeString(account);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(nickname);
        dest.writeString(photo);
        dest.writeTypedList(masters);
        dest.writeLong(birthday);
        dest.writeInt(gender);
        dest.writeByte((byte) (isChild ? 1 : 0));
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeByte((byte) (allowAddDeleteFriends ? 1 : 0));
        dest.writeString(timezoneId);
    }

    /**
     * When Utils.containsHanScript is true for either name, the result is lastname followed by
     * firstname with no space. Otherwise it is firstname, a space, then lastname; for example,
     * firstname "Ann" and lastname "Lee" give "Ann Lee".
     */
    public String getName(){
        if(Utils.containsHanScript(firstname) || Utils.containsHanScript(lastname)){
            return lastname + firstname;
        }else{
            return firstname + " " + lastname;
        }
    }

    /**
     * Collator.getInstance picks up the default locale when the class is initialised, and that one
     * collator is kept for every later comparison.
     */
    public static final Comparator<User> NAME_COMPARATOR = new Comparator<User>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(final User user1, final User user2) {
            return sCollator.compare(user1.getName(), user2.getName());
        }
    };

    /**
     * Because the default code is 1, a user with no gender data reports "Male"; any code other
     * than 1 or 2 reports "Unknown gender".
     */
    public String getGender(){
        if(gender == 1){
            return "Male";
        }else if(gender == 2){
            return "Female";
        }else
            return "Unknown gender";
    }

    /**
     * Prefers email, then account, and returns "" when both are null or empty; TextUtils.isEmpty
     * treats null as empty.
     */
    public String getUserAccount(){
        if(!TextUtils.isEmpty(email)){
            return email;
        } else if(!TextUtils.isEmpty(account)){
            return account;
        }else
            return "";
    }

    /**
     * email and account are included only when non-empty, and masters, isCheck and
     * allowAddDeleteFriends are never written, so this object holds less than the JSON constructor
     * can read. If a JSONException occurs, it is printed and the partly filled object is still
     * returned.
     */
    public JSONObject getUserJSONObject(){
        JSONObject user = new JSONObject();
        try {
            user.put("_id", _id);
            if (!TextUtils.isEmpty(email))
                user.put("email", email);
            if (!TextUtils.isEmpty(account))
                user.put("account", account);
            user.put("firstname", firstname);
            user.put("lastname", lastname);
            user.put("nickname", nickname);
            user.put("photo", photo);
            user.put("birthday", birthday);
            user.put("gender", gender);
            user.put("isChild", isChild);
            user.put("timezoneId", timezoneId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Copies only the id, email, names, photo, birthday and gender. account, isChild, masters,
     * timezoneId and the flags are not set on the Adult.
     */
    public Adult getAdultFromUser() {
        Adult adult = new Adult();
        adult._id = _id;
        adult.email = email;
        adult.firstname = firstname;
        adult.lastname = lastname;
        adult.nickname = nickname;
        adult.photo = photo;
        adult.birthday = birthday;
        adult.gender = gender;

        return adult;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("_id: ");
        sb.append(_id);
        sb.append(", ");

        sb.append("email: ");
        sb.append(email);
        sb.append(", ");

        sb.append("account: ");
        sb.append(account);
        sb.append(", ");

        sb.append("firstname: ");
        sb.append(firstname);
        sb.append(", ");

        sb.append("lastname: ");
        sb.append(lastname);
        sb.append(", ");

        sb.append("nickname: ");
        sb.append(nickname);
        sb.append(", ");

        sb.append("photo: ");
        sb.append(photo);
        sb.append(", ");

        sb.append("birthday: ");
        sb.append(birthday);
        sb.append(", ");

        sb.append("timezoneId: ");
        sb.append(timezoneId);
        sb.append(", ");

        sb.append("gender: ");
        sb.append(gender);
        sb.append(", ");

        sb.append("isChild: ");
        sb.append(isChild);
        sb.append(", ");

        sb.append("isCheck: ");
        sb.append(isCheck);
        sb.append(", ");

        // Each Master's toString is followed by a comma, including the last one, and the whole
        // list sits inside "{[" and "]}".
        sb.append("masters: {[");
        for(Master m : masters){
            sb.append(m.toString());
            sb.append(",");
        }
        sb.append("]}");

        return sb.toString();
    }

}
