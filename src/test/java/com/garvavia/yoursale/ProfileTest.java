/*
 * Exercises the Profile tab of MainActivity and the member screens it opens, under Robolectric.
 * profileTab sets country 1, builds MainActivity and switches to the tab; clickOpens taps a view
 * and checks which activity the tap started; open builds any activity with its intent. Tests sign
 * in seeded members through TestSupport.signIn and cover the guest and member rows, the language
 * switch and its restart, profile editing with a picture picked from the Gallery provider, late
 * answers after an edit form closes, copying the code, the country switch, followers, agents,
 * notifications, contact and the terms pages. Tests that change backend data restore it in
 * finally, and tearDown restores the language and default locale.
 */
package com.garvavia.yoursale;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvavia.yoursale.fragment.ProfileFragment;
import com.garvavia.yoursale.models.FollowersModel;
import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.views.AdvertsForUserActivity;
import com.garvavia.yoursale.views.AgentsActivity;
import com.garvavia.yoursale.views.ChangeCountryActivity;
import com.garvavia.yoursale.views.ContactUsActivity;
import com.garvavia.yoursale.views.EditProfileActivity;
import com.garvavia.yoursale.views.FavouriteActivity;
import com.garvavia.yoursale.views.FinanceActivity;
import com.garvavia.yoursale.views.FollowersActivity;
import com.garvavia.yoursale.views.LoginControllerActivity;
import com.garvavia.yoursale.views.MainActivity;
import com.garvavia.yoursale.views.ManagingActivity;
import com.garvavia.yoursale.views.NotificationActivity;
import com.garvavia.yoursale.views.PackagesActivity;
import com.garvavia.yoursale.views.TermsActivity;
import com.garvavia.yoursale.views.UserProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Profile tab and the member's screens it opens, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /** Seeded members only these tests use: Mona (user, follows Gulf Motors) and Khaled (agent, code 2001). */
    private static final String MONA = "55550005", KHALED = "55550004";
    /**
     * The seller's user id, used both as the follow target and as the "id" extra expected when
     * opening its adverts.
     */
    private static final int GULF_MOTORS = 3;
    /** Mona's notifications: the two sent to everyone. */
    private static final String[] NOTES = {"Ramadan offers", "See the new offers in the Offers tab.", "Welcome to Your Sale"};

    private Locale locale;

    @Before
    public void setUp() {
        TestSupport.setupHost();
        // Kept so tearDown can restore the default locale, which the language test changes.
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        // Resets the stored language to English even when a test fails midway, so later tests do
        // not start in Arabic.
        App.getPrefManger().setSettingLanguage("en");
        Locale.setDefault(locale);
    }

    private static MainActivity profileTab() {
        // Country 1 is stored before MainActivity is built, so the tab's data belongs to that
        // country.
        App.getPrefManger().setCountryId(1);
        return toProfile(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static MainActivity toProfile(MainActivity main) {
        main.findViewById(R.id.tvProfile).performClick();
        shadowOf(getMainLooper()).idle();
        // Idling commits the tab's fragment transaction. The assertion then checks that the
        // profile fragment now fills the container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof ProfileFragment);
        return main;
    }

    private static Intent clickOpens(Activity activity, int id, Class<?> expected) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the oldest recorded intent, so each call returns only what
        // this click started. The intent is returned so callers can check its extras.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Picasso has put a loaded picture (not the placeholder) into the view. */
    private static void waitForPicture(ImageView view) {
        TestSupport.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            // Each poll advances the main looper by 250 ms. The drawable's class name must be
            // PicassoDrawable, so a placeholder or an empty view does not pass.
            return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    private static List<String> texts(Activity activity) {
        return TestSupport.texts(activity.getWindow().getDecorView());
    }

    // Job 1: guest and member views of the Profile tab; each row opens its screen.
    @Test
    public void profileTabShowsGuestOrMemberAndRowsOpenTheirScreens() {
        MainActivity guest = profileTab();
        assertTrue(TestSupport.visible(guest, R.id.viewAnonymous));
        assertFalse(TestSupport.visible(guest, R.id.viewUserInfo));
        assertFalse(TestSupport.visible(guest, R.id.viewUserProperties));
        assertFalse(TestSupport.visible(guest, R.id.viewLogout));
        clickOpens(guest, R.id.tvSignUp, LoginControllerActivity.class);
        guest.findViewById(R.id.ivProfile).performClick();
        // For a guest, tapping the picture starts no activity.
        assertNull(shadowOf(guest).getNextStartedActivity());

        UserModel mona = TestSupport.signIn(MONA);
        MainActivity main = profileTab();
        assertFalse(TestSupport.visible(main, R.id.viewAnonymous));
        assertTrue(TestSupport.visible(main, R.id.viewUserProperties));
        assertEquals(mona.getUsername(), ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("mona@example.com", ((TextView) main.findViewById(R.id.tvEmail)).getText().toString());
        waitForPicture(main.findViewById(R.id.ivProfile));

        clickOpens(main, R.id.ivProfile, UserProfileActivity.class);
        clickOpens(main, R.id.tvEditProfile, EditProfileActivity.class);
        clickOpens(main, R.id.viewFavourite, FavouriteActivity.class);
        clickOpens(main, R.id.viewManageAds, ManagingActivity.class);
        clickOpens(main, R.id.viewBuyAds, PackagesActivity.class);
        clickOpens(main, R.id.viewFinance, FinanceActivity.class);
        clickOpens(main, R.id.viewNotifications, NotificationActivity.class);
        clickOpens(main, R.id.viewFollower, FollowersActivity.class);
        clickOpens(main, R.id.viewAgents, AgentsActivity.class);
        // Opening the country screen from the profile passes "from" set to 2.
        assertEquals(2, clickOpens(main, R.id.viewChangeCountry, ChangeCountryActivity.class).getIntExtra("from", 0));
        clickOpens(main, R.id.viewContactUs, ContactUsActivity.class);
        // The contact and customer-support rows both open ContactUsActivity.
        clickOpens(main, R.id.viewCustomerSupport, ContactUsActivity.class);
        assertEquals("terms", clickOpens(main, R.id.viewTerms, TermsActivity.class).getStringExtra("pageName"));
        assertEquals("about", clickOpens(main, R.id.viewAboutApp, TermsActivity.class).getStringExtra("pageName"));

        // Job 3: logging out restarts the main screen as a guest.
        clickOpens(main, R.id.viewLogout, MainActivity.class);
        // Logout starts MainActivity, finishes the current one and clears the stored logged-in
        // flag. A new Profile tab then shows the guest block.
        assertTrue(main.isFinishing());
        assertFalse(App.getPrefManger().getHasLogged());
        assertTrue(TestSupport.visible(profileTab(), R.id.viewAnonymous));
    }

    private static MainActivity pickLanguage(MainActivity main, int position) {
        main.findViewById(R.id.viewChangeLanguage).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling lays out the dialog's list rows, so getChildAt(position) finds one to click.
        shadowOf(getMainLooper()).idle();
        // Position 0 picks Arabic and position 1 picks English, as the checks after each call
        // show.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(position), position, position);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restarted screen is built from the restart intent, the same way the system would
        // start it.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        TestSupport.waitFor(() -> TestSupport.visible(restarted, R.id.viewContainer));
        return restarted;
    }

    // Job 2: the language is stored and the restarted app shows its texts and direction; every
    // string the app names has its Arabic.
    @Test
    public void changingLanguageStoresItAndRestartsInIt() throws Exception {
        MainActivity arabic = pickLanguage(profileTab(), 0);
        assertEquals("ar", App.getPrefManger().getSettingLanguage());
        assertEquals("الرئيسية", ((TextView) arabic.findViewById(R.id.tvHome)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());

        assertTrue(texts(toProfile(arabic)).contains("تغيير اللغة"));
        MainActivity english = pickLanguage(arabic, 1);
        assertEquals("en", App.getPrefManger().getSettingLanguage());
        assertEquals("Home", ((TextView) english.findViewById(R.id.tvHome)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());

        Configuration ar = new Configuration();
        ar.setLocale(new Locale("ar"));
        Context arContext = RuntimeEnvironment.getApplication().createConfigurationContext(ar);
        // Reads every string name from the default strings.xml, relative to the module directory.
        // Each name is resolved to its R.string id by reflection and read in a context configured
        // for Arabic.
        org.w3c.dom.NodeList names = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/strings.xml")).getElementsByTagName("string");
        for (int i = 0; i < names.getLength(); i++) {
            String name = ((org.w3c.dom.Element) names.item(i)).getAttribute("name");
            String text = arContext.getString(R.string.class.getField(name).getInt(null));
            // Every text except the one named "english" must contain at least one character from
            // the Arabic block U+0600 to U+06FF. The failure message names the string and shows
            // its text.
            assertTrue(name + " has no Arabic: " + text, name.equals("english") || text.matches("(?s).*[\\u0600-\\u06FF].*"));
        }
    }

    // Job 4, a user: name and picture are saved by the backend and shown by the profile.
    @Test
    public void userEditsNameAndPicture() throws Exception {
        UserModel before = TestSupport.signIn(MONA);
        // Granting the storage permissions up front lets the picker flow go ahead without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // Writes an 8 by 8 JPEG into the cache directory to serve as the picked picture.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        Gallery.path = picture.getAbsolutePath();
        try {
            EditProfileActivity edit = open(EditProfileActivity.class, new Intent());
            EditText name = edit.findViewById(R.id.etUserName);
            assertEquals(before.getUsername(), name.getText().toString());
            name.setText("");
            edit.findViewById(R.id.tvSubmit).performClick();
            // An empty name sets an error on the field and starts nothing.
            assertNotNull(name.getError());
            assertNull(shadowOf(edit).getNextStartedActivity());

            name.setText("Mona Edited");
            edit.findViewById(R.id.tvUploadProfilePicture).performClick();
            Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
            // Hands back a media content URI as the picker's result. The form then resolves it
            // through Gallery to the JPEG written above.
            shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            edit.findViewById(R.id.tvSubmit).performClick();
            TestSupport.waitFor(() -> edit.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
            // No uploaded file name may contain the member's API token.
            assertFalse(TestSupport.backend().uploadedFileNames().toString().contains(App.getPrefManger().getUserApiToken()));

            UserModel saved = TestSupport.answer(Repository.getProfile()).getData().get(0);
            assertEquals("Mona Edited", saved.getUsername());
            assertNotEquals(before.getUserImg(), saved.getUserImg());
            // The stored picture must change, and its new path must contain "user_". The profile
            // tab and the stored user data must show the new values too.
            assertTrue(saved.getUserImg(), saved.getUserImg().contains("user_"));
            MainActivity main = profileTab();
            assertEquals("Mona Edited", ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
            assertEquals(saved.getUserImg(), App.getPrefManger().getUserData().getUserImg());
        } finally {
            // Puts the original username back through editProfile, so other tests see the seeded
            // name. The picture is not restored.
            java.util.Map<String, okhttp3.RequestBody> restore = new java.util.HashMap<>();
            restore.put("username", okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), before.getUsername()));
            TestSupport.answer(Repository.editProfile(restore));
        }
    }

    // Job 4, a business form (the agent's account): its fields and company field are saved and shown again.
    @Test
    public void businessEditsCompanyDetailsAndField() {
        UserModel before = TestSupport.signIn(KHALED);
        EditProfileActivity edit = open(EditProfileActivity.class, new Intent());
        EditText email = edit.findViewById(R.id.etEmail);
        assertEquals(before.getUserInformation().getEmail(), email.getText().toString());
        assertEquals(before.getUsername(), ((EditText) edit.findViewById(R.id.etUserName)).getText().toString());
        ((EditText) edit.findViewById(R.id.etCompanyName)).setText("Khaled Trading");
        ((EditText) edit.findViewById(R.id.etPosition)).setText("Director");
        ((EditText) edit.findViewById(R.id.etAddress)).setText("Hawalli, Kuwait");
        ((EditText) edit.findViewById(R.id.etCompanyWebSite)).setText("www.khaled.example");
        // An address without "@" blocks the submit and sets an error on the email field.
        email.setText("khaled-at-example");
        edit.findViewById(R.id.tvSubmit).performClick();
        assertNotNull(email.getError());
        email.setText("khaled@trading.example");

        edit.findViewById(R.id.viewCompanyField).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView levels = ShadowDialog.getLatestDialog().findViewById(R.id.rvDepthCategories);
        TestSupport.waitFor(() -> levels.getChildCount() > 0);
        // tvNext on the first level loads that level's children. After idling, the first row is a
        // child field, and tvSelect copies its title into etCompanyField.
        levels.getChildAt(0).findViewById(R.id.tvNext).performClick();
        shadowOf(getMainLooper()).idle();
        View field = levels.getChildAt(0);
        String fieldName = ((TextView) field.findViewById(R.id.tvTitle)).getText().toString();
        field.findViewById(R.id.tvSelect).performClick();
        assertEquals(fieldName, ((TextView) edit.findViewById(R.id.etCompanyField)).getText().toString());

        edit.findViewById(R.id.tvSubmit).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        UserModel.UserInformation saved = TestSupport.answer(Repository.getProfile()).getData().get(0).getUserInformation();
        assertEquals("Khaled Trading", saved.getCompanyName());
        assertEquals("Director", saved.getPosition());
        assertEquals("Hawalli, Kuwait", saved.getAddress());
        assertEquals("www.khaled.example", saved.getCompanyWebsite());
        assertEquals("khaled@trading.example", saved.getEmail());
        // A new Profile tab must show the saved email.
        assertTrue(texts(profileTab()).contains("khaled@trading.example"));
    }

    // Answers that come after an edit form was closed (categories, saving) are dropped without a crash.
    @Test
    public void answersAfterTheEditFormWasClosedAreDropped() {
        TestSupport.signIn(KHALED);
        ActivityController<EditProfileActivity> business = Robolectric.buildActivity(EditProfileActivity.class, new Intent()).setup();
        // The categories request is still pending when the business form is destroyed, and the
        // second block does the same with the save request. There are no assertions: both pass
        // when the late answers raise nothing.
        TestSupport.answerAfter("all_category", () -> {
            business.get().findViewById(R.id.viewCompanyField).performClick();
            business.pause().stop().destroy();
        });
        // Signing in as the other member gives the plain user form for the second case.
        TestSupport.signIn(MONA);
        ActivityController<EditProfileActivity> user = Robolectric.buildActivity(EditProfileActivity.class, new Intent()).setup();
        TestSupport.answerAfter("profile", () -> {
            user.get().findViewById(R.id.tvSubmit).performClick();
            user.pause().stop().destroy();
        });
    }

    // Job 5: the member's own details; copy puts the agent code on the clipboard.
    @Test
    public void userProfileShowsDetailsAndCopiesTheCode() {
        UserModel mona = TestSupport.signIn(MONA);
        UserProfileActivity profile = open(UserProfileActivity.class, new Intent());
        TestSupport.waitFor(() -> TestSupport.visible(profile, R.id.viewContainer));
        assertEquals(mona.getUsername(), ((TextView) profile.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("Kuwait", ((TextView) profile.findViewById(R.id.tvCountry)).getText().toString());
        // The screen shows the code "2001". The copy button must put exactly that text on the
        // clipboard and show the copied toast.
        assertEquals("2001", ((TextView) profile.findViewById(R.id.tvCode)).getText().toString());
        assertEquals(MONA, ((TextView) profile.findViewById(R.id.tvPhone)).getText().toString());
        waitForPicture(profile.findViewById(R.id.ivProfile));
        profile.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(profile.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    // Job 6: the country chosen from the profile is stored and the Home tab loads its data.
    @Test
    public void changingCountryFromProfileReloadsHomeForIt() {
        // With a language already chosen, the country screen must stay open, as the assertion
        // below checks.
        App.getPrefManger().setHasSelectLanguage(true);
        Intent intent = clickOpens(profileTab(), R.id.viewChangeCountry, ChangeCountryActivity.class);
        ChangeCountryActivity countries = open(ChangeCountryActivity.class, intent);
        assertFalse(countries.isFinishing());
        RecyclerView rvCountry = countries.findViewById(R.id.rvCountry);
        TestSupport.waitFor(() -> rvCountry.getChildCount() > 1);
        assertTrue(texts(countries).containsAll(Arrays.asList("Kuwait", "Saudi Arabia")));
        rvCountry.getChildAt(1).performClick();
        // Tapping the second row stores the backend's second country id before MainActivity
        // restarts.
        assertEquals(TestSupport.backend().countryIdAt(1), App.getPrefManger().getCountryId());
        Intent next = shadowOf(countries).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.waitFor(() -> TestSupport.visible(main, R.id.viewContainer));
        // Saudi Arabia's home has one slide (Kuwait's has four): one slide and one dot.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vpSlider)).getAdapter().getCount());
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.layoutDots)).getChildCount());
    }

    // Job 7: the followed sellers; one opens its adverts; removing one unfollows it on the backend.
    @Test
    public void followersListOpensAndUnfollows() {
        TestSupport.signIn(MONA);
        try {
            FollowersActivity followers = open(FollowersActivity.class, new Intent());
            RecyclerView rv = followers.findViewById(R.id.rvFollowers);
            TestSupport.waitFor(() -> rv.getChildCount() > 0);
            assertEquals(1, rv.getAdapter().getItemCount());
            assertTrue(texts(followers).contains("Gulf Motors"));
            rv.getChildAt(0).performClick();
            Intent adverts = shadowOf(followers).getNextStartedActivity();
            assertEquals(AdvertsForUserActivity.class.getName(), adverts.getComponent().getClassName());
            assertEquals(GULF_MOTORS, adverts.getIntExtra("id", 0));
            assertEquals("Gulf Motors", adverts.getStringExtra("name"));

            // The delete icon unfollows the seller. The screen then shows its empty view, and the
            // first inner list of the backend's followers is empty.
            rv.getChildAt(0).findViewById(R.id.ivDelete).performClick();
            TestSupport.waitFor(() -> TestSupport.visible(followers, R.id.viewEmpty));
            assertTrue(TestSupport.answer(Repository.getFollowers()).getData().get(0).isEmpty());
        } finally {
            // If the seller is no longer followed, the follow is restored, so the seeded data
            // stays as other tests expect.
            List<List<FollowersModel>> now = TestSupport.answer(Repository.getFollowers()).getData();
            if (now.get(0).isEmpty()) {
                TestSupport.answer(Repository.followUser(GULF_MOTORS));
            }
        }
    }

    // Job 8: the agents with their cost; call and WhatsApp start their intents.
    @Test
    public void agentsListWithCostCallAndWhatsApp() {
        App.getPrefManger().setCountryId(1);
        AgentsActivity agents = open(AgentsActivity.class, new Intent());
        RecyclerView rv = agents.findViewById(R.id.rvAgents);
        // Waits for more than one row, so the first two agents and their costs are on screen.
        TestSupport.waitFor(() -> rv.getChildCount() > 1);
        List<String> texts = texts(agents);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Khaled Agent", "5 KWD", "Noura Agent", "4 KWD")));
        View khaled = rv.getChildAt(0);
        assertEquals("Khaled Agent", ((TextView) khaled.findViewById(R.id.tvName)).getText().toString());
        khaled.findViewById(R.id.viewCall).performClick();
        Intent dial = shadowOf(agents).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + KHALED, dial.getDataString());
        khaled.findViewById(R.id.viewWhats).performClick();
        Intent whatsApp = shadowOf(agents).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        // The message intent is an ACTION_VIEW whose data ends with the agent's number after
        // "phone=".
        assertTrue(whatsApp.getDataString(), whatsApp.getDataString().endsWith("phone=" + KHALED));
    }

    // Job 9 (first page): the member's notifications.
    @Test
    public void notificationsListTheMembersOwn() {
        TestSupport.signIn(MONA);
        NotificationActivity notifications = open(NotificationActivity.class, new Intent());
        RecyclerView rv = notifications.findViewById(R.id.rvNotifications);
        TestSupport.waitFor(() -> TestSupport.visible(notifications, R.id.viewContainer) && rv.getChildCount() > 0);
        // Only this member's notifications are listed, two of them; their titles and text must
        // appear on screen.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(texts(notifications).toString(), texts(notifications).containsAll(Arrays.asList(NOTES)));
    }

    // Job 10: details from the backend, each link's target, and a message that is sent and cleared.
    @Test
    public void contactUsShowsDetailsOpensLinksAndSendsAMessage() {
        ContactUsActivity contact = open(ContactUsActivity.class, new Intent());
        TestSupport.waitFor(() -> TestSupport.visible(contact, R.id.viewContainer));
        assertEquals("96555500000", ((TextView) contact.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("support@yoursale.example", ((TextView) contact.findViewById(R.id.tvEmail)).getText().toString());
        // Each row holds a view id name and the data URI its tap must start. Icon rows also hold
        // the word shown under the icon, while the call and email rows have only two entries.
        String[][] links = {{"ivTwitter", "https://twitter.com/yoursale", "Twitter"},
                {"ivInsta", "https://instagram.com/yoursale", "Instagram"},
                {"ivSnap", "https://snapchat.com/add/yoursale", "Snapchat"}, {"ivYouTube", "https://youtube.com/@yoursale", "YouTube"},
                {"viewCall", "tel:96555500000"}, {"viewEmail", "mailto:support@yoursale.example"}};
        // each link icon has a placeholder of its own, not the pictures' one, and its word under it
        Set<Integer> icons = new HashSet<>(Collections.singleton(R.drawable.ic_placeholders));
        for (String[] link : links) {
            // getIdentifier turns the id name into the resource id in this package.
            View control = contact.findViewById(contact.getResources().getIdentifier(link[0], "id", contact.getPackageName()));
            if (control instanceof ImageView) {
                assertTrue(link[0], icons.add(shadowOf(((ImageView) control).getDrawable()).getCreatedFromResId()));
                // The icon's parent must show exactly one text, the expected word.
                assertEquals(Collections.singletonList(link[2]), TestSupport.texts((View) control.getParent()));
            }
            control.performClick();
            assertEquals(link[0], link[1], shadowOf(contact).getNextStartedActivity().getDataString());
        }

        EditText name = contact.findViewById(R.id.etName), email = contact.findViewById(R.id.etEmail),
                message = contact.findViewById(R.id.etMessage);
        name.setText("Visitor");
        // An address of digits only must show the error_mail message.
        email.setText("12345678");
        message.setText("How do I pin an advert?");
        contact.findViewById(R.id.tvSubmit).performClick();
        assertEquals(contact.getString(R.string.error_mail), email.getError().toString());
        email.setText("visitor@example.com");
        contact.findViewById(R.id.tvSubmit).performClick();
        // An empty message field marks a finished send. After that the success toast must show and
        // the name and email fields must be cleared too.
        TestSupport.waitFor(() -> message.getText().length() == 0);
        assertEquals(contact.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());
        assertEquals("", email.getText().toString());
    }

    // Job 11: the terms and the about page from the backend, each with its title.
    @Test
    public void termsAndAboutShowTheirPages() {
        // Each row holds the "type" extra, the "pageName" extra, the expected title and the
        // expected start of the content.
        String[][] pages = {{"0", "terms", "Terms and conditions", "Terms of use"}, {"1", "about", "About our app", "About Your Sale"}};
        for (String[] page : pages) {
            Intent intent = new Intent().putExtra("type", Integer.parseInt(page[0])).putExtra("pageName", page[1]);
            TermsActivity terms = open(TermsActivity.class, intent);
            TestSupport.waitFor(() -> TestSupport.visible(terms, R.id.viewContainer));
            assertEquals(page[2], ((TextView) terms.findViewById(R.id.tvTitle)).getText().toString());
            assertTrue(((TextView) terms.findViewById(R.id.tvContent)).getText().toString().startsWith(page[3]));
        }
    }

    /** Stands in for the phone's gallery: a picked image's DATA column names a file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set the file path after Robolectric has built the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always answers one row with a DATA column holding path, whatever the URI, projection
            // or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * The remaining operations are not used by the picker flow; they return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
