/*
 * Drives the child-account screens in Robolectric against the backend in server.backend, checking
 * both what the screens show and what the backend then holds. Each test signs up adults, sets up
 * any other state straight through call (invites, accepts, manager applications), signs one adult
 * in, then walks the screens. open clicks a view and follows the activity it starts, and result
 * hands a finished screen's result back to its caller. The tests end by querying the backend as an
 * adult, and sometimes by reading a screen.
 */
package com.garrirex.messenger.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garrirex.messenger.Fragment.FragmentTabs;
import com.garrirex.messenger.Module.Child;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.garrirex.messenger.View.PasswordEditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Children and family roles, from the Profile and Settings tabs. */
public class ChildAccountJobsTest extends ChildJobsBase {

    /**
     * The role name is used both as the path segment and as the key of the returned array, so
     * "manager" reads /api/child/manager/list and takes its "manager" array.
     */
    private static JsonArray roles(JsonObject adult, JsonObject kid, String role) {
        return call(adult, "GET", "/api/child/" + role + "/list?child=" + id(kid), null).getAsJsonArray(role);
    }

    @Test
    public void registersANewChildFromTheProfileTab() throws Exception {
        JsonObject pam = signUp("Pam");
        signIn(pam);
        FennecHomeActivity home = launch(FennecHomeActivity.class, new Intent());
        click(home.findViewById(R.id.img_profile));
        waitUntil("the Profile tab", () -> home.findViewById(R.id.tv_create_child) != null);
        CreateChildAccountActivity create = open(home, R.id.tv_create_child, CreateChildAccountActivity.class);
        RegisterChildAccountActivity account = open(create, R.id.btn_create_child, RegisterChildAccountActivity.class);
        // The nanoTime suffix gives each run an account name of its own; the name is checked
        // against the backend's login later.
        String name = "kim" + System.nanoTime();
        type(account, R.id.et_account, name);
        ((PasswordEditText) account.findViewById(R.id.et_password)).getEtPassword().setText("kidpass");
        ((PasswordEditText) account.findViewById(R.id.et_password_check)).getEtPassword().setText("kidpass");
        RegisterChildProfileActivity profile = open(account, R.id.btn_next, RegisterChildProfileActivity.class);
        type(profile, R.id.et_firstname, "Kim");
        type(profile, R.id.et_lastname, "Lee");
        BirthdayActivity birthday = open(profile, R.id.tv_birthday, BirthdayActivity.class);
        ((WheelView) birthday.findViewById(R.id.wheelview_year)).setSelection(2015 - 1970);
        click(birthday.findViewById(R.id.btn_next));
        // Waits for the birthday screen to finish, then passes its result to the profile screen
        // that started it.
        result(profile, birthday);
        TimezoneActivity zone = open(profile, R.id.tv_timezone, TimezoneActivity.class);
        // row waits until the laid-out list has a row containing "Taipei"; the backend is later
        // expected to hold Asia/Taipei.
        click(row(zone, "Taipei"));
        result(profile, zone);
        RegisterChildAccessCodeActivity code = open(profile, R.id.btn_next, RegisterChildAccessCodeActivity.class);
        type(code, R.id.et_access_code, "2468");
        type(code, R.id.et_access_code_check, "2468");
        RegisterChildRelationshipActivity relation = open(code, R.id.btn_next, RegisterChildRelationshipActivity.class);
        click(relation.findViewById(R.id.tv_mother));
        RegisterChildCompleteActivity done = open(relation, R.id.btn_ok, RegisterChildCompleteActivity.class);
        click(done.findViewById(R.id.btn_done));
        // Confirms the first dialog and declines the second; started then takes the intent the
        // screen launched for FennecHomeActivity.
        answer(done, "install_fennec_messenger", true);
        answer(done, "child_complete", false);
        Intent toHome = started(done, FennecHomeActivity.class);
        // the child list is answered only once the app is in the background; coming back opens the child's settings
        ActivityController<FennecHomeActivity> back;
        // Taken before the stop, so the wait below only accepts a child list saved after the
        // screen went to the background.
        long stopped = System.currentTimeMillis();
        // Holding the backend's lock while pausing and stopping keeps any backend reply waiting
        // until the home screen is stopped.
        synchronized (server.backend) {
            back = screen(FennecHomeActivity.class, toHome);
            back.pause().saveInstanceState(new Bundle()).stop();
        }
        waitUntil("the child list", () -> SharedPreferenceUtils.getChildListTimestamp(context()) >= stopped);
        // Nothing may be started while the screen is in the background; the child's settings must
        // only open after it comes back.
        assertNull(nextStarted(back.get()));
        back.restart().start().resume();
        SettingHomeActivity settings = follow(back.get(), SettingHomeActivity.class);

        JsonObject kid = children(pam).get(0).getAsJsonObject();
        // 20 is the relation stored for tv_mother; the linking test gets 10 for tv_father.
        assertEquals(20, kid.get("relation").getAsInt());
        assertEquals(name, login(kid.getAsJsonObject("child")));
        assertEquals("Asia/Taipei", kid.getAsJsonObject("child").get("timezoneId").getAsString());
        // The access code typed in the wizard, 2468, must be the one the backend accepts for the
        // new child.
        assertTrue(call(pam, "POST", "/api/child/check-access-code", body("child", id(kid.getAsJsonObject("child")), "access", "2468")).get("success").getAsBoolean());
        waitUntil("the child's settings", () -> ((TextView) settings.findViewById(R.id.tv_name)).getText().toString().contains("Kim"));
    }

    /** With a wrong access code first. */
    @Test
    public void linksAnExistingChildWithItsAccessCode() throws Exception {
        JsonObject quinn = signUp("Quinn"), pam = signUp("Pam");
        JsonObject kid = newChild(quinn, "Kai");
        // The child's own login reply, so the child can confirm the friend request as itself.
        JsonObject kidApp = call(null, "POST", "/api/login", body("email", login(kid), "password", "kidpass"));
        // Pam asks the child for friendship; both the child and Quinn confirm it.
        befriend(pam, login(kid), kidApp, quinn);
        signIn(pam);
        CreateChildAccountActivity create = launch(CreateChildAccountActivity.class, new Intent());
        AddChildFromAccountActivity from = open(create, R.id.btn_add_child, AddChildFromAccountActivity.class);
        AddChildFromFriendActivity friends = open(from, R.id.btn_select_friend, AddChildFromFriendActivity.class);
        EnterAccessCodeActivity enter = open(friends, row(friends, "Kai"), EnterAccessCodeActivity.class);
        // 9999 differs from the 1234 that newChild set, so this attempt must fail.
        type(enter, R.id.et_access_code, "9999");
        click(enter.findViewById(R.id.btn_done));
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // A refused code must leave Pam on the same screen with no child linked.
        assertNull(nextStarted(enter));
        assertEquals(0, children(pam).size());
        // The code newChild registered, so this time the relation screen opens.
        type(enter, R.id.et_access_code, "1234");
        AddChildSelectRelationActivity relation = open(enter, R.id.btn_done, AddChildSelectRelationActivity.class);
        click(relation.findViewById(R.id.tv_father));
        open(relation, R.id.btn_ok, AddChildCompleteActivity.class);
        assertEquals(10, child(pam, kid).relation);
    }

    @Test
    public void invitesAManagerAndRemovesOne() throws Exception {
        JsonObject pam = signUp("Pam"), mia = signUp("Mia");
        befriend(pam, login(mia), mia);
        JsonObject kid = newChild(pam, "Kit");
        signIn(pam);
        SettingHomeActivity settings = settingsOf(kid);
        SettingRoleActivity roles = open(settings, R.id.tv_roles, SettingRoleActivity.class);
        InviteRoleActivity invite = open(roles, R.id.btn_invite, InviteRoleActivity.class);
        // The invite control inside Mia's row, not the row itself.
        click(row(invite, "Mia").findViewById(R.id.tv_invite));
        answer(invite, "invite_role", true);
        // Polls the backend until one manager entry exists for the child, before Mia accepts it as
        // herself.
        waitUntil("the invitation", () -> roles(pam, kid, "manager").size() == 1);
        call(mia, "POST", "/api/child/role/accept", body("child", id(kid)));

        // The roles screen is opened again so it loads the roles after the acceptance.
        SettingRoleActivity again = open(settings, R.id.tv_roles, SettingRoleActivity.class);
        ViewGroup list = again.findViewById(R.id.ll_list);
        // The list counts one row per role holder: Pam as administrator and Mia, second, as
        // manager.
        waitUntil("administrator and manager", () -> list.getChildCount() == 2);
        assertTrue(hasText(list.getChildAt(1), "Mia"));
        // A long press on the row's item layout is what brings up the delete_role dialog.
        list.getChildAt(1).findViewById(R.id.ll_item_layout).performLongClick();
        answer(again, "delete_role", true);
        waitUntil("the manager removed", () -> roles(pam, kid, "manager").size() == 0 && list.getChildCount() == 1);
        // Removing the role also drops the child from Mia's own list.
        assertEquals(0, children(mia).size());
    }

    @Test
    public void resetsTheAccessCodeWithTheOwnPassword() throws Exception {
        JsonObject pam = signUp("Pam");
        JsonObject kid = newChild(pam, "Kay");
        signIn(pam);
        SettingRoleActivity roles = launch(SettingRoleActivity.class, new Intent().putExtra(Child.TAG, child(pam, kid)));
        AccessCodeActivity reset = open(roles, R.id.tv_forget_access_code, AccessCodeActivity.class);
        // The adult's own password, asked before a new code may be set.
        type(reset, R.id.et_password, "secret1");
        click(reset.findViewById(R.id.btn_send));
        // The first send checks the password; the code fields only show once it is accepted.
        waitUntil("the new code fields", () -> reset.findViewById(R.id.et_access_code).getVisibility() == View.VISIBLE);
        type(reset, R.id.et_access_code, "8642");
        type(reset, R.id.et_access_code_check, "8642");
        // The same button now submits the new code; the screen closes when the backend takes it.
        click(reset.findViewById(R.id.btn_send));
        waitUntil("the screen to close", reset::isFinishing);
        assertTrue(call(pam, "POST", "/api/child/check-access-code", body("child", id(kid), "access", "8642")).get("success").getAsBoolean());
    }

    /** The child's only caregiver, opened from the roles screen as the signed-in adult sees it. */
    private static RoleUserDetailActivity openTheCaregiver(JsonObject adult, JsonObject kid) throws Exception {
        SettingRoleActivity roles = launch(SettingRoleActivity.class, new Intent().putExtra(Child.TAG, child(adult, kid)));
        ViewGroup list = roles.findViewById(R.id.ll_list);
        // The caregivers tab is clicked again on every poll until the list has loaded its single
        // row.
        waitUntil("the caregiver", () -> {
            roles.findViewById(R.id.tv_caregivers).performClick();
            return list.getChildCount() == 1;
        });
        return open(roles, list.getChildAt(0).findViewById(R.id.ll_item_layout), RoleUserDetailActivity.class);
    }

    @Test
    public void givesACaregiverLocationAccessInATimeFrame() throws Exception {
        JsonObject pam = signUp("Pam"), cara = signUp("Cara");
        JsonObject kid = newChild(pam, "Kip");
        // The caregiver role is set up through the backend, invited by Pam and accepted by Cara.
        call(pam, "POST", "/api/child/caregiver/invite", body("inviteId", id(cara), "child", id(kid)));
        call(cara, "POST", "/api/child/role/accept", body("child", id(kid)));
        signIn(pam);
        RoleUserDetailActivity detail = openTheCaregiver(pam, kid);
        SwitchCompat locate = detail.findViewById(R.id.switch_permission_locate);
        click(locate);
        String path = "/api/permission/location?child=" + id(kid) + "&target=" + id(cara);
        // Both the switch and the backend must show access on, so the click reached the server.
        waitUntil("location access on", () -> locate.isChecked() && call(pam, "GET", path, null).get("active").getAsBoolean());
        LimitTimeActivity limit = open(detail, R.id.text_arrow, LimitTimeActivity.class);
        NewTimeFrameActivity frame = open(limit, R.id.toolbar_img_right, NewTimeFrameActivity.class);
        RepeatTimeActivity repeat = open(frame, R.id.tv_repeat, RepeatTimeActivity.class);
        click(repeat.findViewById(R.id.tv_every_day));
        result(frame, repeat);
        // Saves the time frame; its result then goes to the limit screen, which should list one
        // row.
        click(frame.findViewById(R.id.toolbar_tv_right));
        result(limit, frame);
        waitUntil("the time frame listed", () -> rows(limit) == 1);
        JsonObject p = call(pam, "GET", "/api/permission/location/list?child=" + id(kid) + "&target=" + id(cara), null)
                .getAsJsonArray("permissions").get(0).getAsJsonObject();
        // "Every day" is stored as 127, that is 2^7 - 1, one set bit for each of seven days.
        assertEquals(127, p.get("repeat").getAsInt());

        // another manager may not change it: the switch goes back when the server refuses
        JsonObject mo = signUp("Mo");
        // Mo becomes a manager with the child's access code 1234, not as administrator.
        call(mo, "POST", "/api/child/manager/apply", body("child", id(kid), "access", "1234", "relationship", "Uncle"));
        signIn(mo);
        RoleUserDetailActivity moDetail = openTheCaregiver(mo, kid);
        SwitchCompat moLocate = moDetail.findViewById(R.id.switch_permission_locate);
        waitUntil("location access shown on", moLocate::isChecked);
        synchronized (server.backend) { // the refusal comes only after the switch is seen off
            click(moLocate);
            // The switch turns off on the click itself, before any reply can arrive.
            assertFalse(moLocate.isChecked());
        }
        // Once the lock is released, the refusal turns the switch back on.
        waitUntil("the refused change undone", moLocate::isChecked);
        // The refused change left Pam's location permission active.
        assertTrue(call(pam, "GET", path, null).get("active").getAsBoolean());
    }

    /** A manager gives up the role, then the administrator deletes the child account. */
    @Test
    public void aManagerGivesUpTheRoleAndTheAdministratorDeletesTheChild() throws Exception {
        JsonObject pam = signUp("Pam"), mo = signUp("Mo");
        JsonObject kid = newChild(pam, "Kaz");
        call(mo, "POST", "/api/child/manager/apply", body("child", id(kid), "access", "1234", "relationship", "Uncle"));
        signIn(mo);
        SettingHomeActivity settings = settingsOf(kid);
        // For a manager this button gives up the role, shown by the remove_user_permission dialog.
        click(settings.findViewById(R.id.tv_delete_account));
        answer(settings, "remove_user_permission", true);
        waitUntil("the role given up", settings::isFinishing);
        assertEquals(0, children(mo).size());

        signIn(pam);
        FragmentTabs.releaseFragments();
        SettingHomeActivity admin = settingsOf(kid);
        click(admin.findViewById(R.id.tv_delete_account));
        // For the administrator the same button asks delete_child_account instead.
        answer(admin, "delete_child_account", true);
        waitUntil("the child account deleted", admin::isFinishing);
        assertEquals(0, children(pam).size());
        // The deleted child's account can no longer log in with its password.
        assertFalse(call(null, "POST", "/api/login", body("email", login(kid), "password", "kidpass")).get("success").getAsBoolean());
    }

    @Test
    public void aParentEditsTheChildsProfileAndTimeZone() throws Exception {
        JsonObject pam = signUp("Pam");
        JsonObject kid = newChild(pam, "Kat");
        signIn(pam);
        // Goes through the child's settings, so the profile is edited by the parent, not the
        // child.
        ProfileInfoActivity info = open(settingsOf(kid), R.id.tv_profile, ProfileInfoActivity.class);
        ProfileEditActivity edit = open(info, R.id.toolbar_tv_right, ProfileEditActivity.class);
        type(edit, R.id.et_nickname, "Kitty");
        TimezoneListActivity zone = open(edit, R.id.tv_timezone, TimezoneListActivity.class);
        click(row(zone, "Taipei").findViewById(R.id.item));
        result(edit, zone);
        // Picking a new time zone asks for confirmation before the edit keeps it.
        answer(edit, "dialog_change_time_zone", true);
        edit.getPhoto(photo(), 0); // a new photo too: both are saved
        click(edit.findViewById(R.id.toolbar_tv_right));
        result(info, edit);
        JsonObject user = call(pam, "GET", "/api/user/profile?id=" + id(kid), null).getAsJsonObject("user");
        // A saved photo is served as an uploaded file's address, unlike a value typed in.
        assertTrue(user.get("photo").getAsString().startsWith("https://chat-service.example/files/"));
        assertEquals("Kitty", user.get("nickname").getAsString());
        assertEquals("Asia/Taipei", user.get("timezoneId").getAsString());
        // After the edit screen's result, the info screen shows the new nickname without being
        // reopened.
        assertEquals("Kitty", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
    }
}
