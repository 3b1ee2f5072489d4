/*
 * Pairs a child's User profile with a relationship string, a numeric relation code and a user
 * token, built from server JSON, from a Parcel, or with defaults. getRelation turns the relation
 * code into a localized label. NAME_COMPARATOR orders children by their display names.
 */
package com.garrirex.messenger.Module;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garrirex.messenger.R;

import java.text.Collator;
import java.util.Comparator;

import org.json.JSONObject;

public class Child implements Parcelable {

	public static final String TAG = Child.class.getSimpleName();

	public String relationship = "";
	public int relation = -1; // 5: 아나빠, 10: 부모, 20: 관리자
	public String userToken = "";
	public User child = new User();

	public Child() {
		this.relationship = "";
		this.relation = -1;
		this.userToken = "";
		this.child = new User();
	}

	/**
	 * Keys present in data overwrite fields. A missing "child" key leaves an empty User. A null
	 * data logs an error and keeps every default, including relation -1.
	 */
	public Child(JSONObject data) {
		if (data != null) {
			data.has("_id");
			if (data.has("relationship")) {
				relationship = data.optString("relationship", "");
			}
			if (data.has("relation")) {
				relation = data.optInt("relation", -1);
			}
			if (data.has("userToken")) {
				userToken = data.optString("userToken", "");
			}
			if (data.has("child")) {
				child = new User(data.optJSONObject("child"));
			}

		} else {
			Log.e(TAG, "data has no value");
		}
	}


    /**
     * Only codes 5, 10 and 20 map to string resources; -1 and any other code return the fixed,
     * unlocalized text "unknown relation".
     */
    public String getRelation(Context c) {
		if (relation != -1) {
            if (relation == 5) {
                return c.getResources().getString(R.string.caregiver);
            } else if (relation == 10) {
                return c.getResources().getString(R.string.parent);
            } else if (relation == 20) {
                return c.getResources().getString(R.string.administrator);
            }
        }
		return "unknown relation";
    }



	/**
	 * Reads relationship, userToken, relation, then the nested User, matching writeToParcel; this
	 * order differs from the field declaration order.
	 */
	protected Child(Parcel in) {
		relationship = in.readString();
		userToken = in.readString();
		relation = in.readInt();
		child = in.readParcelable(User.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(relationship);
		dest.writeString(userToken);
		dest.writeInt(relation);
        dest.writeParcelable(this.child, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Child> CREATOR = new Creator<Child>() {
		@Override
		public Child createFromParcel(Parcel in) {
			return new Child(in);
		}

		@Override
		public Child[] newArray(int size) {
			return new Child[size];
		}
	};


	/**
	 * Compares children by child.getName() using a Collator for the default locale, so the order
	 * follows that locale's text rules rather than raw char values.
	 */
	public static final Comparator<Child> NAME_COMPARATOR = new Comparator<Child>() {
		private final Collator sCollator = Collator.getInstance();

		@Override
		public int compare(Child application1, Child application2) {
			return sCollator.compare(application1.child.getName(), application2.child.getName());
		}
	};

	@Override
	public String toString() {
		return "relationship: " + relationship +
				", relation: " + relation +
				", userToken: " + userToken +
				", child: {" + child.toString() + "}";
	}
}
