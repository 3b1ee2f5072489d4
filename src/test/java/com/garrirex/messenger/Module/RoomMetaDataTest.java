/*
 * Checks that RoomMetaData reads a backend room from JSON, turning a numeric entry of
 * authorizedUsers into its string, keeps id, type, name and that user list across a Parcel write
 * and read, and gives an empty id and an empty user list for a null JSON object.
 */
package com.garrirex.messenger.Module;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.garrirex.messenger.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class RoomMetaDataTest extends AppTestBase {

    @Test
    public void parsesTheBackendRoomAndSurvivesAParcel() throws Exception {
        RoomMetaData room = new RoomMetaData(new JSONObject(
                "{\"id\":\"r1\",\"type\":\"group\",\"name\":\"Family\",\"authorizedUsers\":[\"a\",7]}"));
        assertEquals(Arrays.asList("a", "7"), room.authorizedUsers);

        Parcel parcel = Parcel.obtain();
        room.writeToParcel(parcel, 0);
        // The read has to start where the write began, so the position goes back to 0 before
        // createFromParcel; without this it would read past the written data.
        parcel.setDataPosition(0);
        RoomMetaData copy = RoomMetaData.CREATOR.createFromParcel(parcel);
        assertEquals("r1", copy.id);
        assertEquals("group", copy.type);
        assertEquals("Family", copy.name);
        assertEquals(room.authorizedUsers, copy.authorizedUsers);

        RoomMetaData empty = new RoomMetaData((JSONObject) null);
        assertEquals("", empty.id);
        assertEquals(0, empty.authorizedUsers.size());
    }
}
