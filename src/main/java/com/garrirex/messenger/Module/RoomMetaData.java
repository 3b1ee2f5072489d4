/*
 * Describes a chat room by its id, type, display name and the list of user ids allowed in it. The
 * JSON constructor sets empty defaults, returns early on null, and then fills only the keys
 * present. The user list is parcelled with writeStringList and read back with
 * createStringArrayList, between type and name. Both Parcel methods must therefore keep the order
 * id, type, authorizedUsers, name.
 */
package com.garrirex.messenger.Module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class RoomMetaData implements Parcelable {
    public static final String TAG = RoomMetaData.class.getSimpleName();

    public String id;
    public String type;
    public ArrayList<String> authorizedUsers;
    public String name;

    public RoomMetaData(){
        id = "";
        type = "";
        authorizedUsers = new ArrayList<>();
        name = "";
    }

    protected RoomMetaData(Parcel in) {
        id = in.readString();
        type = in.readString();
        // createStringArrayList builds a new ArrayList from the entries that writeStringList
        // stored.
        authorizedUsers = in.createStringArrayList();
        name = in.readString();
    }

    public RoomMetaData(JSONObject data){
        id = "";
        type = "";
        authorizedUsers = new ArrayList<>();
        name = "";
        if(data == null) return;

        if(data.has("id")){
            this.id = data.optString("id", "");
        }

        if(data.has("type")){
            this.type = data.optString("type", "");
        }

        if(data.has("name")){
            this.name = data.optString("name", "");
        }

        // Each element is read with optString, so numbers come back as their text. For example,
        // ["u1", 2] gives the list u1, 2.
        if(data.has("authorizedUsers")){
            for(int i = 0; i < data.optJSONArray("authorizedUsers").length(); i ++){
                authorizedUsers.add(data.optJSONArray("authorizedUsers").optString(i));
            }
        }

    }

    public static final Creator<RoomMetaData> CREATOR = new Creator<RoomMetaData>() {
        @Override
        public RoomMetaData createFromParcel(Parcel in) {
            return new RoomMetaData(in);
        }

        @Override
        public RoomMetaData[] newArray(int size) {
            return new RoomMetaData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeStringList(authorizedUsers);
        dest.writeString(name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id: ");
        sb.append(id);
        sb.append(", ");

        sb.append("type: ");
        sb.append(type);
        sb.append(", ");

        // Every user id is followed by ", ", so ids u1 and u2 print as "authorizedUsers:[ u1, u2,
        // ], ".
        sb.append("authorizedUsers:[ ");
        for(String s : authorizedUsers){
            sb.append(s);
            sb.append(", ");
        }
        sb.append("], ");

        sb.append("name: ");
        sb.append(name);

        return sb.toString();
    }
}
