/*
 * Drives the account screens through Robolectric the way a user would, by typing into fields,
 * tapping views and answering pickers and dialogs, then checks what the app stored in its
 * preferences and what the backend holds. Each test builds a LoginControllerActivity, or an
 * EditProfileActivity, and walks its fragments with step, which idles the main looper before it
 * reads the container, so queued transactions and callbacks have landed. Network answers come back
 * asynchronously, so any check that depends on one goes through waitFor on a condition such as a
 * toast text, a showing code dialog or the activity finishing. Backend state is read back directly
 * over HTTP by profile and download, and the accounts some tests start from are made through
 * register. SEQ feeds every unique phone number, password and picture content.
 */
package com.garvavia.yoursale;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvavia.yoursale.fragment.ControllerForgetPasswordFragment;
import com.garvavia.yoursale.fragment.ControllerLoginFragment;
import com.garvavia.yoursale.fragment.ControllerResetPasswordFragment;
import com.garvavia.yoursale.fragment.ControllerSignupAgentFragment;
import com.garvavia.yoursale.fragment.ControllerSignupUserFragment;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.views.EditProfileActivity;
import com.garvavia.yoursale.views.LoginControllerActivity;
import com.garvavia.yoursale.views.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;

import static android.os.Looper.getMainLooper;
import static com.garvavia.yoursale.TestSupport.backend;
import static com.garvavia.yoursale.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in, activation code, sign-up (user and agent forms), forgotten and reset password, as a user
 * runs them on LoginControllerActivity against the stand-in backend. Fresh phone numbers for every
 * sign-up; 55550002 is only ever left inactive; 55550006 gets its password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Seeded from the clock, so separate runs start at different numbers and sign-ups don't reuse
     * phones. Example: if the millis end in 98765, the seed is 987650 and the first
     * incrementAndGet gives 987651. The remainder is below 100000, so the seed stays under 1000000
     * and fits an int.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 10);

    @Before
    public void setUp() {
        // Runs before every test.
        TestSupport.setupHost();
        // With both storage permissions granted, any permission check the forms make on the
        // application reports them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void logInWithPhonePasswordAndCountryOpensMainAsMember() {
        LoginControllerActivity a = loginForm();
        Fragment f = step(a);
        // loginForm already waited for the country list, so the first row's name is filled in by
        // default.
        assertEquals("Kuwait", text(f, R.id.etCounryName));

        click(f, R.id.tvLogin);
        // The form is empty, so the phone is the first field to fail.
        assertEquals(a.getString(R.string.required), error(f, R.id.etPhone));
        logIn(f, "512345678", "secret");
        // A six-letter password fails the length check, while the nine-letter "secret123" passes
        // later on.
        assertEquals(a.getString(R.string.error_short), error(f, R.id.etPassword));
        logIn(f, "55550001", "wrong-password");
        // Only the server knows the password is wrong, so the check waits for its message to
        // arrive as a toast.
        waitFor(() -> "The phone number or password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the form open for another try.
        assertFalse(a.isFinishing());

        click(f, R.id.viewCountry);
        // Row 1 is the second country. Its id, 2, is what the preferences must hold after logging
        // in.
        pick(1);
        assertEquals("Saudi Arabia", text(f, R.id.etCounryName));
        // The nine-digit phone is accepted under the second country.
        logIn(f, "512345678", "secret123");
        assertMainOpened(a);
        PrefManger prefs = App.getPrefManger();
        assertTrue(prefs.getHasLogged());
        assertEquals(2, prefs.getCountryId());
        assertEquals("512345678", prefs.getUserData().getPhone());
        assertFalse(prefs.getUserApiToken().isEmpty());
    }

    @Test
    public void inactiveAccountIsAskedForItsCodeAfterLogIn() {
        // 55550002 stays inactive: a wrong code shows the error and the dialog again, "later" goes on
        LoginControllerActivity a = loginForm();
        // 55550002 is kept inactive, so logging in with it raises the activation code dialog.
        logIn(step(a), "55550002", "secret123");
        Dialog dialog = waitCodeDialog();
        // On the login path the dialog offers "later". The forgotten password path at the same
        // point hides it.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvLater).getVisibility());
        dialog.findViewById(R.id.tvOk).performClick();
        // OK with an empty code marks the field as required.
        assertEquals(a.getString(R.string.required), ((EditText) dialog.findViewById(R.id.etCode)).getError().toString());
        String code = backend().activationCode("55550002");
        assertNotNull(code);
        // wrong always returns a number that differs from the real code, so this code is refused.
        enterCode(wrong(code));
        // A refused code shows the dialog again, with an error toast.
        waitCodeDialog();
        assertEquals(a.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // "Later" still logs in and opens main, but the account stays inactive.
        codeDialog().findViewById(R.id.tvLater).performClick();
        assertMainOpened(a);
        assertTrue(App.getPrefManger().getHasLogged());
        assertEquals(0, App.getPrefManger().getUserData().getActive());

        // a new inactive account: the right code activates it
        String phone = freshPhone();
        // register makes the account without activating it, so the login below raises the code
        // dialog.
        register("user", phone);
        a = loginForm();
        logIn(step(a), phone, "secret123");
        waitCodeDialog();
        enterCode(backend().activationCode(phone));
        assertMainOpened(a);
        assertEquals(a.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, App.getPrefManger().getUserData().getActive());
        // The backend reads the account as active too, not just the stored copy.
        assertEquals(1, profile(App.getPrefManger().getUserApiToken()).get("active").getAsInt());
    }

    @Test
    public void signUpAsUserWithOrWithoutPictureAndAgentCode() throws Exception {
        // with a picture, no agent code: the code dialog opens and the code activates the account
        String phone = freshPhone();
        LoginControllerActivity a = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
        // The "user" choice on the account type step leads to the user sign-up form.
        Fragment f = signUpForm(a, R.id.tvUser);
        assertTrue(f instanceof ControllerSignupUserFragment);
        fillUserForm(f, "New Member", phone, "secret123", "secret123", "");
        File picture = picture();
        // The picture goes through the same gallery result a real pick gives.
        pickPicture(a, f, R.id.tvUploadProfilePicture, picture);
        click(f, R.id.tvSubmit);
        waitCodeDialog();
        UserModel stored = App.getPrefManger().getUserData();
        assertEquals(phone, stored.getPhone());
        assertEquals("user", stored.getAccountType());
        assertEquals(0, stored.getActive());
        // The uploaded image, fetched from the URL the app stored, has the picked file's exact
        // bytes.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), download(stored.getUserImg()));
        enterCode(backend().activationCode(phone));
        assertMainOpened(a);
        assertEquals(1, profile(App.getPrefManger().getUserApiToken()).get("active").getAsInt());

        // without a picture, with the code of an agent (one made here, so no seeded agent gains a client)
        int agentCode = register("agent", freshPhone()).getAgentCode();
        a = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
        f = signUpForm(a, R.id.tvUser);
        fillUserForm(f, "Agent Client", freshPhone(), "secret123", "secret123", String.valueOf(agentCode));
        click(f, R.id.tvSubmit);
        waitCodeDialog();
        assertEquals(agentCode, App.getPrefManger().getUserData().getAgentCode());
        // No picture was picked, so the account gets the default avatar URL.
        assertTrue(App.getPrefManger().getUserData().getUserImg().endsWith("/files/avatar.png"));
    }

    @Test
    public void signUpOnTheAgentFormWithCompanyFieldAndPictures() throws Exception {
        LoginControllerActivity a = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
        // The "agent" choice on the account type step opens the agent form.
        Fragment f = signUpForm(a, R.id.tvAgent);
        assertTrue(f instanceof ControllerSignupAgentFragment);
        String phone = freshPhone();
        type(f, R.id.etUserName, "Agent Applicant");
        type(f, R.id.etCompanyName, "Applicant Trading");
        type(f, R.id.etPosition, "Manager");
        type(f, R.id.etCompanyWebSite, "http://applicant.example");
        type(f, R.id.etEmail, "agent@applicant.example");
        type(f, R.id.etAddress, "Sharq, Kuwait City");
        type(f, R.id.etPhone, phone);
        type(f, R.id.etPassword, "secret123");
        type(f, R.id.etRePassword, "secret123");
        click(f, R.id.tvSubmit);
        // With every text field filled, the company field is the first thing the submit asks for.
        assertEquals(a.getString(R.string.please_select_company_field), ShadowToast.getTextOfLatestToast());

        click(f, R.id.viewCompanyField);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rvDepthCategories);
        // In the depth dialog, "Vehicles" offers a next button that opens its children. "Cars"
        // offers a select button that closes the dialog and fills the field.
        tapRow(rv, "Vehicles", R.id.tvNext);
        tapRow(rv, "Cars", R.id.tvSelect);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Cars", text(f, R.id.etCompanyField));
        click(f, R.id.viewCountry);
        pick(0);
        assertEquals("Kuwait", text(f, R.id.etCounryName));

        click(f, R.id.tvSubmit);
        // The next checks come one per submit: the authorization picture first, then the ID
        // picture.
        assertEquals(a.getString(R.string.please_select_authorize), ShadowToast.getTextOfLatestToast());
        File logo = picture(), authorization = picture(), id = picture();
        pickPicture(a, f, R.id.tvUploadCV, authorization);
        click(f, R.id.tvSubmit);
        assertEquals(a.getString(R.string.please_select_Id), ShadowToast.getTextOfLatestToast());
        pickPicture(a, f, R.id.tvUploadId, id);
        pickPicture(a, f, R.id.tvUploadProfilePicture, logo);
        click(f, R.id.tvSubmit);
        waitCodeDialog();

        JsonObject user = profile(App.getPrefManger().getUserApiToken());
        assertEquals(phone, user.get("phone").getAsString());
        // The agent form creates the account with the "business" type.
        assertEquals("business", user.get("account_type").getAsString());
        JsonObject info = user.getAsJsonObject("user_information");
        assertEquals("Applicant Trading", info.get("company_name").getAsString());
        assertEquals("Manager", info.get("position").getAsString());
        assertEquals("agent@applicant.example", info.get("email").getAsString());
        assertEquals("http://applicant.example", info.get("companyWebsite").getAsString());
        assertArrayEquals(Files.readAllBytes(logo.toPath()), download(user.get("user_img").getAsString()));
        // The single logo pick becomes both the user image and the company logo.
        assertArrayEquals(Files.readAllBytes(logo.toPath()), download(info.get("company_logo").getAsString()));
        assertArrayEquals(Files.readAllBytes(authorization.toPath()), download(info.get("company_authorization").getAsString()));
        assertArrayEquals(Files.readAllBytes(id.toPath()), download(info.get("company_id").getAsString()));
    }

    @Test
    public void forgottenPasswordCodeOpensTheResetFormAndTheNewPasswordLogsIn() {
        LoginControllerActivity a = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
        a.findViewById(R.id.tvForgetPassword).performClick();
        Fragment f = step(a);
        assertTrue(f instanceof ControllerForgetPasswordFragment);
        type(f, R.id.etPhone, "55550006");
        click(f, R.id.tvSend);
        // The code is only sent once a country is chosen.
        assertEquals(a.getString(R.string.please_select_country), ShadowToast.getTextOfLatestToast());
        click(f, R.id.viewCountry);
        pick(0);

        click(f, R.id.tvSend);
        Dialog dialog = waitCodeDialog();
        // On this path "later" is hidden, so only a code moves the flow on.
        assertEquals(View.GONE, dialog.findViewById(R.id.tvLater).getVisibility());
        // Eleven digits are past the int range that onCodeSuccess takes for the code. The form
        // answers with the code error and stays on the phone step.
        enterCode("99999999999");
        assertEquals(a.getString(R.string.error_code), ShadowToast.getTextOfLatestToast());
        assertTrue(step(a) instanceof ControllerForgetPasswordFragment);
        // a wrong code leads on to the new password form, where the backend refuses it
        String code = backend().activationCode("55550006");
        click(f, R.id.tvSend);
        // The reset form then opens with the wrong code among its arguments, and the backend only
        // checks it on submit.
        enterCode(wrong(code));
        Fragment refused = step(a);
        type(refused, R.id.etPassword, "refused123");
        type(refused, R.id.etRePassword, "refused123");
        click(refused, R.id.tvSubmit);
        // The refusal comes from the server as a toast, and the form stays open.
        waitFor(() -> "The activation code is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        TestSupport.signIn("55550006"); // the old password still logs in
        // The reset step was put on the back stack, so back returns to the phone step.
        a.onBackPressed();
        assertTrue(step(a) instanceof ControllerForgetPasswordFragment);
        // The fragment manager keeps the replaced instance, so f gets its view back after going
        // back and can be used again.
        click(f, R.id.tvSend);
        enterCode(code);

        Fragment reset = step(a);
        assertTrue(reset instanceof ControllerResetPasswordFragment);
        // onCodeSuccess passes these three values on as the reset form's arguments. Country id 1
        // comes from picking row 0.
        assertEquals("55550006", reset.getArguments().getString("phone"));
        assertEquals(1, reset.getArguments().getInt("country_id"));
        assertEquals(Integer.parseInt(code), reset.getArguments().getInt("active_code"));
        // A short password fails before the match check.
        type(reset, R.id.etPassword, "short");
        click(reset, R.id.tvSubmit);
        assertEquals(a.getString(R.string.error_short), error(reset, R.id.etPassword));
        // A new password on every run makes sure the reset really changes it.
        String password = "renewed" + SEQ.incrementAndGet();
        type(reset, R.id.etPassword, password);
        type(reset, R.id.etRePassword, password + "x");
        click(reset, R.id.tvSubmit);
        assertEquals(a.getString(R.string.error_dismach), error(reset, R.id.etRePassword));
        type(reset, R.id.etRePassword, password);
        click(reset, R.id.tvSubmit);
        assertMainOpened(a);
        assertEquals(a.getString(R.string.success), ShadowToast.getTextOfLatestToast());

        // Logging in again proves the backend holds the new password.
        a = loginForm();
        logIn(step(a), "55550006", password);
        assertMainOpened(a);
        assertEquals("55550006", App.getPrefManger().getUserData().getPhone());
    }

    @Test
    public void answersReachingAFormAlreadyLeftChangeNothing() {
        // The controller is kept so the activity can be destroyed while a request is still out.
        ActivityController<LoginControllerActivity> c = Robolectric.buildActivity(LoginControllerActivity.class).setup();
        LoginControllerActivity a = c.get();
        Fragment user = signUpForm(a, R.id.tvUser);
        fillUserForm(user, "Gone", freshPhone(), "secret123", "secret123", "");
        // The register answer arrives only after back has left the user form.
        leaveBeforeAnswer(a, user, R.id.tvSubmit, "register");
        // The second back goes from the account type step to the login form.
        a.onBackPressed();
        a.findViewById(R.id.tvForgetPassword).performClick();
        Fragment forget = step(a);
        click(forget, R.id.viewCountry);
        pick(0);
        type(forget, R.id.etPhone, "55550006");
        leaveBeforeAnswer(a, forget, R.id.tvSend, "forget_password");
        // Calling onCodeSuccess directly reaches the reset form without the code dialog, using a
        // code the backend will refuse.
        a.onCodeSuccess("55550006", 1, Integer.parseInt(wrong(backend().activationCode("55550006"))));
        Fragment reset = step(a);
        type(reset, R.id.etPassword, "gone12345");
        type(reset, R.id.etRePassword, "gone12345");
        leaveBeforeAnswer(a, reset, R.id.tvSubmit, "newpassword");
        // The login answer is held until after the activity is destroyed. The test passes if
        // nothing throws along the way.
        TestSupport.answerAfter("login", () -> {
            logIn(step(a), "55550001", "secret123");
            c.pause().stop().destroy();
        });
    }

    @Test
    public void picturesFromAProviderWithoutAFilePathStillReachTheUpload() throws Exception {
        LoginControllerActivity a = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
        fillUserForm(signUpForm(a, R.id.tvUser), "Cloud Member", freshPhone(), "secret123", "secret123", "");
        byte[] picture = ("cloud picture " + SEQ.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
        // The button is found through the activity, because the form's view sits inside its
        // layout.
        pickFromCloud(a, R.id.tvUploadProfilePicture, picture);
        click(step(a), R.id.tvSubmit);
        waitCodeDialog();
        assertArrayEquals(picture, download(App.getPrefManger().getUserData().getUserImg()));

        // The stored account is of the "user" type, so the activity shows the user edit form.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        byte[] edited = ("cloud picture " + SEQ.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
        pickFromCloud(edit, R.id.tvUploadProfilePicture, edited);
        edit.findViewById(R.id.tvSubmit).performClick();
        // Saving finishes the activity once the server has answered.
        waitFor(edit::isFinishing);
        // The backend's image now holds the second pick's bytes.
        assertArrayEquals(edited, download(profile(App.getPrefManger().getUserApiToken()).get("user_img").getAsString()));
    }

    @Test
    public void userSignUpFormChecksNamePasswordsAndPhoneLengthOfTheCountry() {
        LoginControllerActivity a = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
        Fragment f = signUpForm(a, R.id.tvUser);
        click(f, R.id.tvSubmit);
        assertEquals(a.getString(R.string.required), error(f, R.id.etUserName));
        // Mismatched passwords show an error on the repeat field.
        fillUserForm(f, "Checked", "1234567", "secret123", "secret12", "");
        click(f, R.id.tvSubmit);
        assertEquals(a.getString(R.string.error_dismach), error(f, R.id.etRePassword));
        fillUserForm(f, "Checked", "1234567", "secret123", "secret123", "");
        click(f, R.id.tvSubmit);
        // Seven digits fail the default country's length of 8, which the toast reports.
        assertEquals(a.getString(R.string.phone_must_be) + " 8", ShadowToast.getTextOfLatestToast());
        click(f, R.id.viewCountry);
        pick(1);
        // Choosing the second country also sets its dialing code.
        assertEquals("966", text(f, R.id.tvCountryPhoneCode));
        type(f, R.id.etPhone, "12345678");
        click(f, R.id.tvSubmit);
        // The second country wants 9 digits, so eight are refused as well.
        assertEquals(a.getString(R.string.phone_must_be) + " 9", ShadowToast.getTextOfLatestToast());
        // No code dialog is showing, so neither refused submit got past the form's checks.
        assertEquals(null, codeDialog());
    }

    // ---- helpers ----

    private static String freshPhone() {
        // Example: 987651 becomes "66987651". %06d zero-pads, so every phone is 66 plus six
        // digits, eight digits in all.
        return String.format("66%06d", SEQ.incrementAndGet() % 1000000);
    }

    private static String wrong(String code) {
        // Gives "1000" unless the code is 1000, then "1001", so the result never parses to the
        // real code. Example: "4821" gives "1000".
        return String.valueOf(Integer.parseInt(code) == 1000 ? 1001 : 1000);
    }

    private static LoginControllerActivity loginForm() {
        LoginControllerActivity a = Robolectric.buildActivity(LoginControllerActivity.class).setup().get();
        // The first fragment on the login screen is the login form.
        Fragment f = step(a);
        assertTrue(f instanceof ControllerLoginFragment);
        // The country name loads asynchronously. Waiting here stops later steps from racing that
        // load.
        waitFor(() -> text(f, R.id.etCounryName).length() > 0);
        return a;
    }

    private static Fragment signUpForm(LoginControllerActivity a, int type) {
        // Each click is followed by step, which idles the looper so the new fragment is attached
        // before it is read.
        a.findViewById(R.id.tvSignUp).performClick();
        click(step(a), type);
        Fragment f = step(a);
        if (f instanceof ControllerSignupUserFragment) {
            // Only the user form is waited on for its country name. The agent form's field is not
            // waited on here.
            waitFor(() -> text(f, R.id.etCounryName).length() > 0);
        }
        return f;
    }

    private static void fillUserForm(Fragment f, String name, String phone, String password, String again, String agentCode) {
        type(f, R.id.etUserName, name);
        type(f, R.id.etPhone, phone);
        type(f, R.id.etPassword, password);
        type(f, R.id.etRePassword, again);
        type(f, R.id.etAgentCode, agentCode);
    }

    private static void logIn(Fragment f, String phone, String password) {
        type(f, R.id.etPhone, phone);
        type(f, R.id.etPassword, password);
        click(f, R.id.tvLogin);
    }

    private static Fragment step(LoginControllerActivity a) {
        // Commits and posted work run first, so the fragment returned is the one now on screen.
        shadowOf(getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.loginContainer);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static String error(Fragment f, int id) {
        CharSequence e = ((EditText) f.getView().findViewById(id)).getError();
        // Returns null when the field shows no error.
        return e == null ? null : e.toString();
    }

    private static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    private static void click(Fragment f, int id) {
        // Idling afterwards runs whatever the click posted, such as a fragment change or a dialog.
        f.getView().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Picks a row of the list dialog shown last (countries). */
    private static void pick(int position) {
        // The country list can load after the tap, so this waits until the dialog shows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list's item click listener needs only the position and id, so no row view is passed.
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps a button on the depth dialog's row with this title. */
    private static void tapRow(RecyclerView rv, String title, int button) {
        // A RecyclerView has no child rows until it is measured and laid out. The tall exact size
        // makes room for every row that is searched.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
                // The row must really offer the button, so a hidden one fails the test instead of
                // being clicked.
                assertEquals(View.VISIBLE, row.findViewById(button).getVisibility());
                row.findViewById(button).performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Fails when no laid-out row has the title.
        throw new AssertionError("no row " + title);
    }

    /** The code dialog now showing, or null. */
    private static Dialog codeDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Goes from the newest dialog back, so the latest code dialog wins over older ones.
        for (int i = shown.size() - 1; i >= 0; i--) {
            // The etCode field sets the code dialog apart from the country and depth dialogs.
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.etCode) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static Dialog waitCodeDialog() {
        // The dialog appears only after the server answers.
        waitFor(() -> codeDialog() != null);
        return codeDialog();
    }

    private static void enterCode(String code) {
        // Waits until a code dialog shows, then types the code and taps OK.
        Dialog dialog = waitCodeDialog();
        ((EditText) dialog.findViewById(R.id.etCode)).setText(code);
        dialog.findViewById(R.id.tvOk).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void assertMainOpened(Activity a) {
        // The activity finishes once main has been started, so the started intent is checked after
        // that.
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The gallery as the user meets it: the button opens the picker, which answers with a MediaStore row. */
    private static void pickPicture(Activity a, Fragment f, int button, File file) {
        click(f, button);
        // The tap must have started a picker for a result. Its intent is replayed with the answer.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(request);
        // Each pick gets its own Uri, so entries in PATHS never collide.
        Uri uri = Uri.parse("content://media/external/images/media/" + SEQ.incrementAndGet());
        // Registers a fresh Gallery under the media authority each time. Because PATHS is static,
        // earlier entries stay visible to it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.PATHS.put(uri, file.getAbsolutePath());
        // RESULT_OK with the Uri as data is what the form receives from a real gallery.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A document or cloud pick: the Uri has content, but no provider answers its query. */
    private static void pickFromCloud(Activity a, int button, byte[] content) {
        // Tapped through the activity, so this works for any screen holding the button.
        a.findViewById(button).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // No provider is registered for this authority, so the picture can only be read as the
        // stream registered below.
        Uri uri = Uri.parse("content://cloud.example/document/" + SEQ.incrementAndGet());
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Taps button, goes back from the step before its answer comes, then lets the answer come. */
    private static void leaveBeforeAnswer(LoginControllerActivity a, Fragment f, int button, String path) {
        // answerAfter holds the backend's answer for path until the action has run.
        TestSupport.answerAfter(path, () -> {
            click(f, button);
            a.onBackPressed();
            shadowOf(getMainLooper()).idle();
        });
        // By the time the answer comes, the form is no longer added.
        assertFalse(f.isAdded());
    }

    /** The gallery's MediaStore rows: a picked Uri answers with the file path in its DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared across provider instances, since pickPicture registers a new one on every pick.
         */
        static final Map<Uri, String> PATHS = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // A Uri that was never put returns one row with a null path.
            cursor.addRow(new Object[]{PATHS.get(uri)});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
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

    private static File picture() throws Exception {
        // Each file gets unique content, so each upload can be matched to its pick by bytes.
        File file = File.createTempFile("picked", ".jpg");
        file.deleteOnExit();
        Files.write(file.toPath(), ("picture " + SEQ.incrementAndGet()).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Signs an account up through the app's register call (for the accounts a job starts from). */
    private static UserModel register(String type, String phone) {
        // Each field goes as a text/plain multipart part, the same shape the register call takes
        // from the forms.
        Map<String, RequestBody> parts = new HashMap<>();
        // Country id 1 is the country that row 0 of the country list gives.
        String[][] fields = {{"username", "Made " + type}, {"account_type", type}, {"phone", phone},
                {"password", "secret123"}, {"country_id", "1"}};
        for (String[] field : fields) {
            parts.put(field[0], RequestBody.create(MediaType.parse("text/plain"), field[1]));
        }
        AtomicReference<UserModel> made = new AtomicReference<>();
        Repository.register(parts).enqueue(new TestSupport.Callback<ServerResponse<List<UserModel>>>() {
            @Override
            public void success(Response<ServerResponse<List<UserModel>>> response) {
                // The account that was made is the first element of the answer's data list.
                made.set(response.body().getData().get(0));
            }
        });
        // The callback runs asynchronously, so this waits until it has set the account.
        waitFor(() -> made.get() != null);
        return made.get();
    }

    /** The account as the backend keeps it (GET profile with its token). */
    private static JsonObject profile(String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend().url() + "profile").openConnection();
            // The backend finds the account from the Api-Token header.
            c.setRequestProperty("Api-Token", token);
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                // The account is the first object in the answer's data array.
                return new Gson().fromJson(in, JsonObject.class).getAsJsonArray("data").get(0).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any failure fails the test, with the cause kept.
            throw new AssertionError(e);
        }
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop. Each chunk is copied
            // by the count actually read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
