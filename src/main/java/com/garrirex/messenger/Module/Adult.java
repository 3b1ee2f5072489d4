/*
 * Holds an adult account's profile, filled from a server JSON object, from a Parcel, or with empty
 * defaults, and can be turned into a User. Parcel reads and writes share one fixed field order, so
 * the Parcel constructor and writeToParcel must change together. getName and getGender format the
 * stored fields for display.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garrirex.messenger.Utils.Utils;

import org.json.JSONObject;

public class Adult implements Parcelable {

	public static final String TAG = Adult.class.getSimpleName();

	public String _id = "";
	public boolean confirm = false;
	public String email = "";
	public String firstname = "";
	public String lastname = "";
	public String nickname = "";
	public String photo = "";
	public long birthday = 0;
	public int gender = 1;

	public Adult() {
		this._id = "";
		this.confirm = false;
		this.email = "";
		this.firstname = "";
		this.lastname = "";
		this.nickname = "";
		this.photo = "";
		this.birthday = 0;
		this.gender = 1;
	}

	/**
	 * Only keys present in data overwrite a field, and a missing key keeps the field initializer.
	 * For example, an object without "gender" keeps gender 1, so getGender returns "Male". A null
	 * data logs an error and leaves every default in place.
	 */
	public Adult(JSONObject data) {
		if (data != null) {
			if (data.has("_id")) {
				_id = data.optString("_id", "");
			}
			if (data.has("confirm")) {
				confirm = data.optBoolean("confirm", false);
			}
			if (data.has("email")) {
				email = data.optString("email", "");
			}
			if (data.has("firstname")) {
				firstname = data.optString("firstname", "");
			}
			if (data.has("lastname")) {
				lastname = data.optString("lastname", "");
			}
			if (data.has("nickname")) {
				nickname = data.optString("nickname", "");
			}
			if (data.has("photo")) {
				photo = data.optString("photo", "");
			}
			if (data.has("birthday")) {
				birthday = data.optLong("birthday", 0);
			}
			if (data.has("gender")) {
				gender = data.optInt("gender", 1);
			}

		} else {
			Log.e(TAG, "data has no value");
		}
	}

	/**
	 * Copies each profile field into a new User, except confirm, which the returned User does not
	 * receive.
	 */
	public User toUser() {
		User user = new User();
		user._id = _id;
		user.email = email;
		user.firstname = firstname;
		user.lastname = lastname;
		user.nickname = nickname;
		user.photo = photo;
		user.birthday = birthday;
		user.gender = gender;

		return user;
	}

	public String getName() {
		// Han script names are written family name first, without a space
		if(Utils.containsHanScript(firstname) || Utils.containsHanScript(lastname)) {
			return lastname + firstname;
		} else {
			// Otherwise the given name comes first with a space, e.g. firstname "Ann" and lastname
			// "Lee" give "Ann Lee".
			return firstname + " " + lastname;
		}
	}

	/**
	 * Maps 1 to "Male" and 2 to "Female"; any other code, including 0 or negative values, gives
	 * "Unknown gender".
	 */
	public String getGender() {
		if(gender == 1) {
			return "Male";
		} else if(gender == 2) {
			return "Female";
		} else {
			return "Unknown gender";
		}
	}

	/**
	 * Must read in the exact order writeToParcel writes. confirm travels as a single byte, and any
	 * non-zero byte reads back as true.
	 */
	protected Adult(Parcel in) {
		_id = in.readString();
		confirm = in.readByte() != 0;
		email = in.readString();
		firstname = in.readString();
		lastname = in.readString();
		nickname = in.readString();
		photo = in.readString();
		birthday = in.readLong();
		gender = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeByte((byte) (confirm ? 1 : 0));
		dest.writeString(email);
		dest.writeString(firstname);
		dest.writeString(lastname);
		dest.writeString(nickname);
		dest.writeString(photo);
		dest.writeLong(birthday);
		dest.writeInt(gender);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Adult> CREATOR = new Creator<Adult>() {
		@Override
		public Adult createFromParcel(Parcel in) {
			return new Adult(in);
		}

		@Override
		public Adult[] newArray(int size) {
			return new Adult[size];
		}
	};
}
