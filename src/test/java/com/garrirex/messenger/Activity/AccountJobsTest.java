/*
 * Drives whole account flows through the app's own screens under Robolectric, then checks the
 * outcome on the backend that server.backend serves. The flows cover sign-in, password reset and
 * change, e-mail and Facebook sign-up, the under-13 block, log-out, profile and child time-zone
 * edits, the QR code, notification settings, rate-us, log upload and the first run. Steps are
 * chained: launch opens a screen, type and click act on it, idle runs the main looper's queued
 * work, and answer presses a button in a dialog fragment found by tag. Results from other apps,
 * image processing and pushes are fed in by hand where the host would deliver them. freshProcess
 * runs before each test.
 */
package com.garrirex.messenger.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.facebook.login.LoginManager;
import com.garrirex.messenger.AppTestBase;
import com.garrirex.messenger.Constant.Constant;
import com.garrirex.messenger.DialogFragment.FennecFamilyDialogFragment;
import com.garrirex.messenger.DialogFragment.PhotoPreviewFragment;
import com.garrirex.messenger.DialogFragment.UploadPhotoDialogFragment;
import com.garrirex.messenger.Fragment.FragmentTabs;
import com.garrirex.messenger.Module.SimpleItem;
import com.garrirex.messenger.Module.User;
import com.garrirex.messenger.R;
import com.garrirex.messenger.Service.FennecService;
import com.garrirex.messenger.Service.ImageService;
import com.garrirex.messenger.Service.PushJobsTest;
import com.garrirex.messenger.Utils.Log;
import com.garrirex.messenger.Utils.SettingsFileUtils;
import com.garrirex.messenger.Utils.SharedPreferenceUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubserver.Backend;

/** Account jobs, each run from its screen against the backend stand-in. */
public class AccountJobsTest extends AppTestBase {

    /**
     * What a new app process starts with: the Facebook SDK set up by its init provider, no signed-in Firebase
     * user, no settings file, and no photo dialogs still bound to an earlier test's screens.
     */
    @Before
    public void freshProcess() {
        FacebookSdk.sdkInitialize(context());
        FirebaseAuth.getInstance().signOut();
        SettingsFileUtils.resetSettings();
        ReflectionHelpers.setStaticField(UploadPhotoDialogFragment.class, "fragment", null);
        ReflectionHelpers.setStaticField(FennecFamilyDialogFragment.class, "fragment", null);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric's paused main looper runs posted work only when idled. This runs every task due
     * now, so UI work a click posted has happened before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, without key events. An id missing from that screen makes
     * findViewById return null, and the call then throws.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener synchronously; the idle afterwards lets any work it
     * posted run too.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Waits for the dialog fragment shown under tag and clicks one of its buttons. */
    private static void answer(FragmentActivity a, String tag, int button) {
        // The fragment can be added before its view exists, so the wait needs both; requireView
        // below would throw otherwise.
        waitUntil("dialog " + tag, () -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        // button is an id inside the dialog's own view, such as dialog_btn_positive or
        // dialog_btn_negative.
        a.getSupportFragmentManager().findFragmentByTag(tag).requireView().findViewById(button).performClick();
        idle();
    }

    private static void photoDialogClick(int button) {
        // The same wait as in answer, but the photo dialog is reached through its static instance
        // rather than by tag.
        waitUntil("the photo dialog", () -> UploadPhotoDialogFragment.getInstance().getView() != null);
        UploadPhotoDialogFragment.getInstance().requireView().findViewById(button).performClick();
        idle();
    }

    private static JsonObject call(String method, String path, JsonObject session, JsonObject body) {
        // A null session passes null headers, as for login and the reset request; otherwise
        // Backend.headers builds them from the session object.
        return server.backend.call(method, path, session == null ? null : Backend.headers(session), body);
    }

    private static JsonObject login(String email, String password) {
        JsonObject b = new JsonObject();
        b.addProperty("email", email);
        b.addProperty("password", password);
        // The JSON answer is returned whole; tests read success, passwordReset or errorType from
        // it.
        return call("POST", "/api/login", null, b);
    }

    private static String lastMailCode(String email) {
        List<JsonObject> mails = server.backend.mails(email);
        // The newest mail is last in the list. With no mail for that address, get(-1) throws and
        // the test stops here.
        return mails.get(mails.size() - 1).get("code").getAsString();
    }

    /** The session the app saved, as the stand-in sees it: the signed-in user's profile. */
    private static JsonObject savedSession() {
        // at[0] is the saved account and at[1] its token, placed in the account and accountToken
        // fields that call() turns into headers.
        String[] at = SharedPreferenceUtils.getAccountTokenFromPreference(context());
        JsonObject s = new JsonObject();
        s.addProperty("account", at[0]);
        s.addProperty("accountToken", at[1]);
        // Answers with the user only while the saved token is accepted; the log-out test shows the
        // errorType a refused session gets.
        return call("GET", "/api/user/profile?id=" + SharedPreferenceUtils.getUserID(context()), s, null);
    }

    /** Home on a tab (bottom_profile, bottom_message...) after its first run. */
    private static FennecHomeActivity home(String tab) {
        // Marks the first run as done, so the tab opens without the welcome pages that the
        // first-run test walks through.
        SharedPreferenceUtils.setAppFirstRunning(context(), false);
        FennecHomeActivity home = launch(FennecHomeActivity.class, new Intent(context(), FennecHomeActivity.class).putExtra("home_tab", tab));
        waitUntil("the " + tab + " tab", () -> {
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // substring(7) drops the seven characters of bottom_, so bottom_profile waits for a
            // resumed fragment whose class name, lowercased, starts with profile.
            return f != null && f.isResumed() && f.getClass().getSimpleName().toLowerCase().startsWith(tab.substring(7));
        });
        return home;
    }

    private static void birthday(Activity a, int yearsAgo) {
        type(a, R.id.et_month, "01");
        type(a, R.id.et_day, "02");
        // The birthday is 2 January, yearsAgo years before the current year. A value of 30 gives
        // age 29 on 1 January and 30 afterwards, and 9 gives 8 or 9, under 13 either way.
        type(a, R.id.et_year, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - yearsAgo));
        click(a, R.id.btn_next);
    }

    /** A child account made by this parent on the stand-in (as the child registration does), in time zone Europe/Paris. */
    private static User child(JsonObject parent) throws Exception {
        JsonObject c = new JsonObject();
        // nanoTime makes the account name new on each call. The password and access code are each
        // sent together with a matching confirm field.
        for (String[] kv : new String[][]{{"account", "kid" + System.nanoTime()}, {"password", "kidpw1"}, {"confirm", "kidpw1"},
                {"firstname", "Kit"}, {"access", "1234"}, {"accessVerify", "1234"}, {"timezoneId", "Europe/Paris"}}) c.addProperty(kv[0], kv[1]);
        // The Gson object is turned into text and parsed again as an org.json JSONObject, the type
        // that User's constructor takes here.
        return new User(new JSONObject(call("POST", "/api/register/child", parent, c).getAsJsonObject("child").toString()));
    }

    private static void grantStorage() {
        // Granted up front in the sign-up tests, so the app's permission checks pass without a
        // prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void signInWithEmailOpensHomeAndSignsInToFirebase() {
        JsonObject account = signUp("Lin");
        String email = account.get("account").getAsString(), id = account.getAsJsonObject("user").get("_id").getAsString();
        SignInActivity start = launch(SignInActivity.class, null);
        click(start, R.id.btn_sign_in);
        LogInActivity login = follow(start, LogInActivity.class);
        type(login, R.id.et_account, email);
        type(login, R.id.et_password, "wrong-one");
        click(login, R.id.btn_sign_in);
        // A wrong password raises the error_password dialog; closing it leaves the login screen
        // open for the second attempt.
        answer(login, "error_password", R.id.dialog_btn_negative);
        assertEquals("", SharedPreferenceUtils.getUserID(context()));
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_sign_in);
        follow(login, FennecHomeActivity.class);
        assertEquals(id, SharedPreferenceUtils.getUserID(context()));
        // savedSession shows that the stored token belongs to this very account.
        assertEquals(email, savedSession().getAsJsonObject("user").get("email").getAsString());
        // Firebase sign-in finishes asynchronously after home opens, so the test waits for both
        // the user and the stored token.
        waitUntil("the Firebase sign-in", () -> FirebaseAuth.getInstance().getCurrentUser() != null
                && !SharedPreferenceUtils.getFirebaseUserToken(context()).isEmpty());
        // The Firebase uid equals the backend's _id for the user.
        assertEquals(id, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void loginAfterAResetForcesANewPassword() {
        String email = signUp("Rae").get("account").getAsString();
        JsonObject b = new JsonObject();
        b.addProperty("email", email);
        call("POST", "/api/forgetPassword", null, b);
        String mailed = lastMailCode(email);
        LogInActivity login = launch(LogInActivity.class, null);
        type(login, R.id.et_account, email);
        // The mailed code is typed as the password, which sends the user to ChangePsdActivity
        // instead of home.
        type(login, R.id.et_password, mailed);
        click(login, R.id.btn_sign_in);
        ChangePsdActivity change = follow(login, ChangePsdActivity.class);
        type(change, R.id.et_new_psd, "fresh22");
        type(change, R.id.et_new_psd_again, "fresh22");
        click(change, R.id.btn_done);
        follow(change, FennecHomeActivity.class);
        // After the change the account no longer reports passwordReset, and the mailed code is
        // refused as a password.
        assertFalse(login(email, "fresh22").get("passwordReset").getAsBoolean());
        assertEquals("wrongPassword", login(email, mailed).get("errorType").getAsString());
    }

    @Test
    public void forgotPasswordResetsItAndMailsTheNewOne() throws Exception {
        JsonObject parent = signUp("Ivo");
        String email = parent.get("account").getAsString();
        LogInActivity login = launch(LogInActivity.class, null);
        click(login, R.id.tv_forget_psd);
        ForgetPsdActivity forget = follow(login, ForgetPsdActivity.class);
        type(forget, R.id.et_account, email);
        click(forget, R.id.btn_send);
        TextView sent = forget.findViewById(R.id.tv_constant);
        waitUntil("the sent notice", () -> sent.getVisibility() == View.VISIBLE);
        assertEquals(forget.getString(R.string.forget_psd_send_notification), sent.getText().toString());
        // The code mailed through the screen logs in with passwordReset set, and the old secret1
        // password is refused.
        assertTrue(login(email, lastMailCode(email)).get("passwordReset").getAsBoolean());
        assertEquals("wrongPassword", login(email, "secret1").get("errorType").getAsString());
        // a child's new password goes to its parent
        User kid = child(parent);
        // For a child account the screen shows a different notice, and the code goes to the
        // parent's address: lastMailCode(email) reads the parent's mail, yet the code logs the
        // child in.
        ForgetPsdActivity forKid = launch(ForgetPsdActivity.class, null);
        type(forKid, R.id.et_account, kid.account);
        click(forKid, R.id.btn_send);
        TextView kidSent = forKid.findViewById(R.id.tv_constant);
        waitUntil("the sent notice", () -> kidSent.getVisibility() == View.VISIBLE);
        assertEquals(forKid.getString(R.string.forget_psd_child_send_notification), kidSent.getText().toString());
        assertTrue(login(kid.account, lastMailCode(email)).get("success").getAsBoolean());
    }

    @Test
    public void signUpWithEmailAndAPickedPhoto() throws Exception {
        grantStorage();
        // nanoTime gives an address the backend has not seen, so the sign-up is new on each run.
        String email = "new" + System.nanoTime() + "@test.example";
        SignInActivity start = launch(SignInActivity.class, null);
        click(start, R.id.btn_sign_up);
        SignUpAgeActivity age = follow(start, SignUpAgeActivity.class);
        birthday(age, 30);
        SignUpRegisterActivity register = follow(age, SignUpRegisterActivity.class);
        type(register, R.id.et_email, email);
        type(register, R.id.et_password, "pass123");
        type(register, R.id.et_password_confirm, "pass123");
        click(register, R.id.btn_next);
        SignUpProfileActivity profile = follow(register, SignUpProfileActivity.class);
        type(profile, R.id.et_firstname, "Noor");
        type(profile, R.id.et_lastname, "Haddad");
        type(profile, R.id.et_nickname, "Nono");
        click(profile, R.id.btn_female);
        // the gallery (the host) hands back a picture; ImageService (run as the system runs it) shrinks it
        click(profile, R.id.img_photo);
        photoDialogClick(R.id.btn_gallery);
        // The gallery request the profile screen started, read back instead of opening a picker.
        Intent pick = nextStarted(profile);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(context().getCacheDir(), "picked.png");
        // A 40×30 solid blue PNG written to the cache dir is returned as the pick result.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The pick result makes the app start ImageService; running that intent by hand does its
        // work synchronously, before the form is sent.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ImageService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ImageService.class, service).handleIntent();
        idle();
        type(profile, R.id.et_verification, lastMailCode(email));
        click(profile, R.id.btn_finish);
        answer(profile, "register_finish", R.id.dialog_btn_negative);
        follow(profile, FennecHomeActivity.class);
        JsonObject user = savedSession().getAsJsonObject("user");
        assertEquals("Nono", user.get("nickname").getAsString());
        // btn_female is stored as gender 2.
        assertEquals(2, user.get("gender").getAsInt());
        // The photo starts with the backend's file prefix, which shows the processed picture was
        // uploaded rather than kept locally.
        assertTrue(user.get("photo").getAsString().startsWith("https://chat-service.example/files/"));
        // 29 × 365 days in ms is 914,760,000,000, beyond the int range, hence the long. A birthday
        // 30 years back on 2 January is older than that on any date of the current year.
        assertTrue(user.get("birthday").getAsLong() < System.currentTimeMillis() - 29L * 365 * 86400000);
        assertEquals(user.get("_id").getAsString(), FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(login(email, "pass123").get("success").getAsBoolean());
    }

    /** Facebook (the host) answers the login that SignUpAgeActivity started with a token for that request. */
    private static void facebookAnswers(SignUpAgeActivity age, String token) {
        // The login request that SignUpAgeActivity handed to FacebookActivity, read back from the
        // started intent's bundle.
        Intent started = nextStarted(age);
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // The token is valid for an hour (3,600,000 ms) and holds exactly the requested
        // permissions. Its user id, fb-<token>, is the same each time the same token is used.
        AccessToken at = new AccessToken(token, request.getApplicationId(), "fb-" + token, request.getPermissions(), null, null, null,
                new Date(System.currentTimeMillis() + 3600000), new Date(), null);
        // Built as a token result for that same request and delivered as the started activity's OK
        // result.
        shadowOf(age).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, at)));
    }

    @Test
    public void facebookSignUpWithTermsThenSignInAgain() {
        grantStorage();
        // One token serves both sign-ins, so the second presents the same Facebook user id.
        String token = "fbtoken" + System.nanoTime();
        try {
            SignInActivity start = launch(SignInActivity.class, null);
            click(start, R.id.btn_facebook_login);
            SignUpAgeActivity age = follow(start, SignUpAgeActivity.class);
            birthday(age, 25);
            facebookAnswers(age, token);
            ServicePrivacyActivity terms = follow(age, ServicePrivacyActivity.class);
            click(terms, R.id.btn_service);
            PrivacyDetailActivity page = follow(terms, PrivacyDetailActivity.class);
            // More than 100 characters shows that the terms text was loaded, not left empty.
            assertTrue(((TextView) page.findViewById(R.id.tv_permission)).getText().length() > 100);
            ((CheckBox) terms.findViewById(R.id.cb_confirm)).setChecked(true);
            click(terms, R.id.btn_finish);
            answer(terms, "register_finish", R.id.dialog_btn_negative);
            follow(terms, FennecHomeActivity.class);
            JsonObject user = savedSession().getAsJsonObject("user");
            assertTrue(user.get("birthday").getAsLong() < System.currentTimeMillis() - 24L * 365 * 86400000);
            assertTrue(SharedPreferenceUtils.getLoggedInWithFacebook(context()));
            // a returning user goes straight home
            SignUpAgeActivity again = launch(SignUpAgeActivity.class, new Intent(context(), SignUpAgeActivity.class).putExtra("login_with_facebook", true));
            birthday(again, 25);
            facebookAnswers(again, token);
            follow(again, FennecHomeActivity.class);
            assertEquals(user.get("_id").getAsString(), SharedPreferenceUtils.getUserID(context()));
        } finally {
            // Logging the SDK out in finally keeps the token from reaching later tests, even when
            // an assertion fails.
            LoginManager.getInstance().logOut();
        }
    }

    @Test
    public void underThirteenIsSentToTheLoginAsAChildAndBlockedForSixHours() {
        SignUpAgeActivity age = launch(SignUpAgeActivity.class, null);
        birthday(age, 9);
        // The positive answer on age_notify opens the login screen flagged with
        // is_a_child_signing_up.
        answer(age, "age_notify", R.id.dialog_btn_positive);
        LogInActivity login = follow(age, LogInActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("is_a_child_signing_up", false));
        waitUntil("the parent notice", () -> login.getSupportFragmentManager().findFragmentByTag("sign_in_here") != null);
        // A retry straight away with an adult birthday still gets age_notify, and nextStarted
        // returns null because no screen was opened.
        SignUpAgeActivity retry = launch(SignUpAgeActivity.class, null);
        birthday(retry, 30);
        waitUntil("the block", () -> retry.getSupportFragmentManager().findFragmentByTag("age_notify") != null);
        assertNull(nextStarted(retry));
    }

    @Test
    public void privacyPolicyFromTheProfileTab() throws Exception {
        signIn(signUp("Pia"));
        FennecHomeActivity home = home("bottom_profile");
        click(home, R.id.tv_privacy);
        PrivacyDetailActivity page = follow(home, PrivacyDetailActivity.class);
        assertTrue(((TextView) page.findViewById(R.id.tv_permission)).getText().length() > 100);
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        JsonObject session = signUp("Oli");
        signIn(session);
        FennecHomeActivity home = home("bottom_profile");
        waitUntil("the Firebase sign-in", () -> FirebaseAuth.getInstance().getCurrentUser() != null);
        // Started so that log-out has a running service to stop, which is checked below.
        home.startService(new Intent(home, FennecService.class)); // FCM (the host) runs the app's messaging service
        // signed in with Facebook too: the SDK holds the user's token
        AccessToken.setCurrentAccessToken(new AccessToken("fb" + System.nanoTime(), FacebookSdk.getApplicationId(), "fb-oli", null, null, null, null,
                new Date(System.currentTimeMillis() + 3600000), new Date(), null));
        click(home, R.id.tv_logout);
        answer(home, "logout", R.id.dialog_btn_positive);
        follow(home, SignInActivity.class);
        // Log-out must finish home, sign out of Firebase, clear the Facebook token and stop
        // FennecService.
        assertTrue(home.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(FennecService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The old session is refused once log-out reaches the backend. String.valueOf turns a
        // missing errorType into the text null, so the wait keeps polling instead of throwing.
        waitUntil("the server logout", () -> String.valueOf(call("GET", "/api/user/profile?id=x", session, null).get("errorType")).contains("authenticateError"));
    }

    @Test
    public void changeOwnPassword() throws Exception {
        JsonObject session = signUp("Max");
        signIn(session);
        FennecHomeActivity home = home("bottom_profile");
        click(home, R.id.tv_change_prd);
        ProfileChangePsdActivity change = follow(home, ProfileChangePsdActivity.class);
        // secret1 is the password signUp gives the account, the same one the sign-in test uses.
        type(change, R.id.et_old_password, "secret1");
        type(change, R.id.et_new_password, "better9");
        type(change, R.id.et_new_password_again, "better9");
        click(change, R.id.btn_done);
        // Confirming change_psd closes the screen, and the new password then works at login.
        answer(change, "change_psd", R.id.dialog_btn_positive);
        assertTrue(change.isFinishing());
        assertTrue(login(session.get("account").getAsString(), "better9").get("success").getAsBoolean());
    }

    @Test
    public void editOwnNicknameAndAvatar() throws Exception {
        signIn(signUp("Eda"));
        FennecHomeActivity home = home("bottom_profile");
        click(home, R.id.tv_info);
        ProfileInfoActivity info = follow(home, ProfileInfoActivity.class);
        // toolbar_tv_right opens the editor here, and in ProfileEditActivity the same id saves.
        click(info, R.id.toolbar_tv_right);
        ProfileEditActivity edit = follow(info, ProfileEditActivity.class);
        type(edit, R.id.et_nickname, "Edda");
        click(edit, R.id.img_photo);
        photoDialogClick(R.id.btn_fennec_family);
        waitUntil("the avatars", () -> FennecFamilyDialogFragment.getInstance().getView() != null);
        RecyclerView avatars = FennecFamilyDialogFragment.getInstance().requireView().findViewById(R.id.recyclerview);
        waitUntil("the avatar rows", () -> avatars.getChildCount() > 1);
        // Row 1 of the avatar list, stored as FENNEC_FAMILY_PHOTO[1].
        avatars.getChildAt(1).performClick();
        idle();
        click(edit, R.id.toolbar_tv_right);
        // The save is asynchronous; the editor finishes only once it is done.
        waitUntil("the save", edit::isFinishing);
        JsonObject user = savedSession().getAsJsonObject("user");
        assertEquals("Edda", user.get("nickname").getAsString());
        assertEquals(Constant.FENNEC_FAMILY_PHOTO[1], user.get("photo").getAsString());
        // The locally cached user takes the new nickname too.
        assertEquals("Edda", SharedPreferenceUtils.getMyselfUser(context()).nickname);
        // the new photo shows full screen from the profile tab
        FragmentTabs.releaseFragments();
        FennecHomeActivity again = home("bottom_profile");
        click(again, R.id.img_photo);
        waitUntil("the photo preview", () -> again.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PhotoPreviewFragment));
    }

    @Test
    public void parentChangesAChildsTimeZone() throws Exception {
        JsonObject parent = signUp("Ada");
        signIn(parent);
        User child = child(parent);
        // The child is passed as a User extra, and edited_by_parent marks that the parent is
        // editing another account.
        ProfileInfoActivity info = launch(ProfileInfoActivity.class, new Intent(context(), ProfileInfoActivity.class)
                .putExtra(User.TAG, child).putExtra("edited_by_parent", true));
        click(info, R.id.toolbar_tv_right);
        ProfileEditActivity edit = follow(info, ProfileEditActivity.class);
        click(edit, R.id.tv_timezone);
        TimezoneListActivity list = follow(edit, TimezoneListActivity.class);
        RecyclerView zones = list.findViewById(R.id.recyclerview);
        waitUntil("the zones", () -> zones.getChildCount() > 1);
        View row = zones.getChildAt(1).findViewById(R.id.item);
        String zone = ((SimpleItem) row.getTag())._id;
        // The child was made in Europe/Paris, so the picked zone must differ for the change to be
        // visible.
        assertFalse(zone.equals("Europe/Paris"));
        row.performClick();
        assertTrue(list.isFinishing());
        // The finished list's result is not routed back on its own here, so it is handed to the
        // editor with the request intent and the code and data the list set.
        shadowOf(edit).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        answer(edit, "dialog_change_time_zone", R.id.dialog_btn_positive);
        click(edit, R.id.toolbar_tv_right);
        waitUntil("the save", edit::isFinishing);
        // The child's profile on the backend holds the new zone, while the app stays signed in as
        // the parent.
        assertEquals(zone, call("GET", "/api/user/profile?id=" + child._id, parent, null).getAsJsonObject("user").get("timezoneId").getAsString());
        assertEquals(parent.getAsJsonObject("user").get("_id").getAsString(), SharedPreferenceUtils.getUserID(context()));
    }

    @Test
    public void myQrCodeCarriesMyId() throws Exception {
        User me = signIn(signUp("Qin"));
        FennecHomeActivity home = home("bottom_profile");
        click(home, R.id.toolbar_tv_left);
        QRCodeImageActivity qr = follow(home, QRCodeImageActivity.class);
        // The QR bitmap is read from the ImageView's drawable, so that drawable must be a
        // BitmapDrawable.
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ZXing decodes the ARGB pixels: HybridBinarizer turns luminance into black and white, and
        // QRCodeReader reads the code.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The code holds JSON whose only field is userId, set to the user's _id.
        assertEquals("{\"userId\":\"" + me._id + "\"}", text);
    }

    @Test
    public void notificationPreferencesAreSavedAndReadBack() throws Exception {
        JsonObject ned = signUp("Ned");
        User me = signIn(ned);
        FennecHomeActivity home = home("bottom_profile");
        click(home, R.id.tv_notify);
        ProfileNotifyActivity notify = follow(home, ProfileNotifyActivity.class);
        // One tap turns the friend request switch on; the setting is written to the database path
        // below.
        notify.findViewById(R.id.switch_friend_request).performClick();
        String path = "/__db/watch-settings/" + me._id + "/notifications/befriend";
        // String.valueOf keeps the wait polling while the value is missing, since it then reads
        // the text null.
        waitUntil("the saved switch", () -> "true".equals(String.valueOf(call("GET", path, null, null).get("value"))));
        ProfileNotifyActivity reopened = launch(ProfileNotifyActivity.class, null);
        CompoundButton shown = reopened.findViewById(R.id.switch_friend_request);
        // A fresh screen reads the saved value back, while switch_child_add stays off.
        waitUntil("the switch read back", shown::isChecked);
        assertFalse(((CompoundButton) reopened.findViewById(R.id.switch_child_add)).isChecked());

        // on: a friend request pushes; handed to the app as FCM would, its tap opens the notification list with it
        FriendJobsTest.call(signUp("Ivy"), "POST", "/api/friend/invite", "friend", FriendJobsTest.email(ned));
        RemoteMessage push = PushJobsTest.lastPush(ned);
        assertEquals("befriend", push.getData().get("action"));
        // The push is handed to onMessageReceived directly; tapping by its text leads to
        // NotificationActivity listing the one request.
        Robolectric.setupService(FennecService.class).onMessageReceived(push);
        NotificationActivity notes = follow(PushJobsTest.tap(push.getData().get("text")), NotificationActivity.class);
        RecyclerView requests = notes.findViewById(R.id.recyclerview);
        waitUntil("the request in the list", () -> requests.getChildCount() == 1);
        // off: a request makes no push
        shown.performClick();
        waitUntil("the switch saved off", () -> "false".equals(String.valueOf(call("GET", path, null, null).get("value"))));
        FriendJobsTest.call(signUp("Jay"), "POST", "/api/friend/invite", "friend", FriendJobsTest.email(ned));
        // There is still one push for this user, so the second invite made none.
        assertEquals(1, server.backend.pushes(me._id).size());
    }

    @Test
    public void rateUsNoLeadsToFeedback() throws Exception {
        User me = signIn(signUp("Fay"));
        // With the app installed an hour ago, the rate-us dialog shows on the message tab, and its
        // No leads to feedback.
        SharedPreferenceUtils.setInstallationTime(context(), System.currentTimeMillis() - 3600000);
        FennecHomeActivity home = home("bottom_message");
        answer(home, "dialog_rate_us", R.id.dialog_btn_negative);
        FeedbackActivity feedback = follow(home, FeedbackActivity.class);
        // Sending with an empty box stores nothing on the backend.
        click(feedback, R.id.dialog_btn_send);
        assertTrue(server.backend.feedback(me._id).isEmpty());
        type(feedback, R.id.feedback, "Please add stickers");
        click(feedback, R.id.dialog_btn_send);
        waitUntil("the feedback", () -> !server.backend.feedback(me._id).isEmpty());
        assertEquals("Please add stickers", server.backend.feedback(me._id).get(0).get("feedback").getAsString());
        assertEquals(1, SharedPreferenceUtils.getRateUsPopUpTimes(context()));
    }

    @Test
    public void rateUsYesOpensTheStorePageOnTheSecondPrompt() throws Exception {
        signIn(signUp("Gus"));
        // With the app installed 5 days ago (432,000,000 ms) and one earlier prompt, the first
        // dialog leads to a second, whose Yes opens this app's store page.
        SharedPreferenceUtils.setInstallationTime(context(), System.currentTimeMillis() - 5L * 86400000);
        SharedPreferenceUtils.setRateUsPopUpTimes(context(), 1);
        FennecHomeActivity home = home("bottom_message");
        answer(home, "dialog_rate_us", R.id.dialog_btn_positive);
        answer(home, "dialog_rate_us2", R.id.dialog_btn_positive);
        Intent store = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.garrirex.messenger", store.getDataString());
        // The prompt count moves from 1 to 2.
        assertEquals(2, SharedPreferenceUtils.getRateUsPopUpTimes(context()));
    }

    @Test
    public void uploadLogsSendsTheStoredLog() throws Exception {
        User me = signIn(signUp("Lou"));
        FennecHomeActivity home = home("bottom_profile");
        // Waits for at least one stored log line before uploading.
        waitUntil("a log line", () -> !Log.getFennecLog(context()).isEmpty());
        String log = Log.getFennecLog(context());
        click(home, R.id.tv_upload_log);
        waitUntil("the upload", () -> !server.backend.feedback(me._id).isEmpty());
        JsonObject sent = server.backend.feedback(me._id).get(0);
        // The upload arrives as a feedback record tagged with the Android version.
        assertTrue(sent.get("os").getAsString().startsWith("Android "));
        // Only the text before the first line break is compared, so the stored log must hold one;
        // lines added after the read do not matter.
        assertTrue(sent.get("feedback").getAsString().startsWith(log.substring(0, log.indexOf('\n'))));
        // After the upload the stored log is emptied.
        waitUntil("the log cleared", () -> Log.getFennecLog(context()).isEmpty());
    }

    @Test
    public void firstRunShowsWelcomeThenNotificationAndInviteDialogs() throws Exception {
        signIn(signUp("Wen"));
        // Unlike home(), the first-run flag is not cleared beforehand; the launch itself clears
        // it.
        FennecHomeActivity home = launch(FennecHomeActivity.class, new Intent(context(), FennecHomeActivity.class).putExtra("home_tab", "bottom_friend"));
        assertFalse(SharedPreferenceUtils.getAppFirstRunning(context()));
        waitUntil("the welcome pages", () -> home.findViewById(R.id.viewpager) != null);
        ViewPager pager = home.findViewById(R.id.viewpager);
        // One Next per welcome page, counted from the pager's adapter, walks through all of them.
        for (int i = 0, n = pager.getAdapter().getCount(); i < n; i++) click(home, R.id.btn_next);
        // Declining turn_on_notification is followed by invite_to_fennec, whose Yes opens the
        // contact import.
        answer(home, "turn_on_notification", R.id.dialog_btn_negative);
        answer(home, "invite_to_fennec", R.id.dialog_btn_positive);
        follow(home, ImportContactActivity.class);
    }
}
