/*
 * Drives the advert details screen under Robolectric against the backend reached through
 * Repository. It checks what a signed-in member and a guest see, and what their taps change or
 * start. Each test opens the screen through open, which builds the activity with an advertId extra
 * and waits for loading to end. The text, accent and currentPage helpers then read the laid-out
 * views. Member tests sign in first and compare the screen with backendDetails before and after
 * clicks, while the guest test follows favourites kept in PrefManger.
 */
package com.garvavia.yoursale;

import android.Manifest;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.AdvertDetailsModel;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.views.AdvertDetailsActivity;
import com.garvavia.yoursale.views.AdvertsForUserActivity;
import com.garvavia.yoursale.views.FullscreenActivity;
import com.garvavia.yoursale.views.MainActivity;
import com.garvavia.yoursale.views.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jzvd.JzvdStd;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AdvertDetailsActivity for a member (55550008, whose follows, likes and favourites only these tests
 * and FavouritesTest change) and for a guest, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertDetailsTest {

    /**
     * The signed-in account for member tests; its follow, like and favourite values for VIDEO_AD
     * must start at zero, which memberFollowsLikesAndFavouritesAreSavedOnTheBackend asserts before
     * clicking.
     */
    static final String MEMBER = "55550008";
    /** BMW 320i 2016 by Ahmad Member (user 1, phone 55550001): a video and two images, three features. */
    static final int VIDEO_AD = 11;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from whatever host state
        // TestSupport.setupHost prepares.
        TestSupport.setupHost();
    }

    static AdvertDetailsActivity open(int advertId) {
        // The screen reads the advert id from this int extra.
        Intent intent = new Intent().putExtra("advertId", advertId);
        // setup() runs create, start and resume, so the screen has sent its details request before
        // the wait below.
        AdvertDetailsActivity activity = Robolectric.buildActivity(AdvertDetailsActivity.class, intent).setup().get();
        // Also stops waiting when the activity is finishing, so a screen that closes itself, as
        // with the expired session below, ends the wait instead of running into a timeout.
        TestSupport.waitFor(() -> activity.findViewById(R.id.viewLoading).getVisibility() != View.VISIBLE
                || activity.isFinishing());
        return activity;
    }

    /** Like TestSupport.waitFor, but moves the Android clock on so Picasso's delayed posts run too. */
    static void await(BooleanSupplier condition) {
        // Used for the countdown text and the share download, whose results only appear after
        // posted or delayed work on the main looper runs.
        TestSupport.waitFor(Duration.ofMillis(300), condition);
    }

    /** The advert as the backend now sees it for the signed-in member. */
    static AdvertDetailsModel backendDetails(int advertId) {
        // Calls Repository directly with the stored token, apart from any screen, so tests can
        // compare what the screen showed with what the backend kept.
        return TestSupport.answer(Repository.getAdvertDetails(advertId)).getData();
    }

    static String text(AdvertDetailsActivity a, int id) {
        // A wrong id fails here with a NullPointerException or ClassCastException rather than an
        // assertion message.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean accent(AdvertDetailsActivity a, int id) {
        // Resolves the accent colour from the app's resources so the comparison follows the theme
        // value.
        int color = ContextCompat.getColor(a, R.color.colorAccent);
        // PorterDuffColorFilter.equals compares colour and mode, so an untinted icon (null filter)
        // or any other tint gives false.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP).equals(((ImageView) a.findViewById(id)).getColorFilter());
    }

    /** The slider page now shown (the child scrolled into view). */
    static View currentPage(ViewPager pager) {
        // A ViewPager lays its pages out side by side, and the page in view is the one whose left
        // edge equals the pager's scrollX; e.g. after moving to item 2 with pages of width w,
        // scrollX is 2w and the third page matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        // Reached when no child lines up with the scroll position, e.g. while a scroll has not
        // settled.
        throw new AssertionError("no page in view");
    }

    @Test
    public void memberSeesTextsFeaturesSliderAndCountdown() throws Exception {
        // Signing in before opening makes the details request carry this member's token.
        TestSupport.signIn(MEMBER);
        AdvertDetailsActivity a = open(VIDEO_AD);
        assertTrue(TestSupport.visible(a, R.id.viewContainer));
        assertEquals("BMW 320i 2016", text(a, R.id.tvAdvertName));
        assertEquals("3,400 KWD", text(a, R.id.tvPrice));
        assertTrue(text(a, R.id.tvViewsCount).matches("\\d+ Views"));
        assertEquals("Ahmad Member", text(a, R.id.tvUserName));
        assertEquals("55550001", text(a, R.id.tvUserEmail));
        assertEquals("Follow", text(a, R.id.tvFollow));
        assertTrue(text(a, R.id.tvDescription).startsWith("BMW 320i 2016 in very good condition"));
        List<String> features = TestSupport.texts(a.findViewById(R.id.rvAdvertFeatures));
        // Each feature row contributes two texts, a name and a value with a leading space, so
        // three features flatten into six entries in order.
        assertEquals("[Year,  2016, Fuel,  Petrol, Extras,  Leather seats]", features.toString());
        // the video comes first, then the two images, one dot each; no promotion, no countdown
        ViewPager slider = a.findViewById(R.id.vpSlider);
        assertEquals(3, slider.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.layoutDots)).getChildCount());
        assertEquals(View.VISIBLE, currentPage(slider).findViewById(R.id.ivVideo).getVisibility());
        assertFalse(TestSupport.visible(a, R.id.viewTimer));

        // a featured advert (23, 6 days) and a pinned one (2, 2 days) count down to their end
        for (int id : new int[]{23, 2}) {
            // Each promoted advert gets its own screen; the loop checks both kinds of promotion
            // the same way.
            AdvertDetailsActivity promoted = open(id);
            assertTrue(TestSupport.visible(promoted, R.id.viewTimer));
            // The timer text is filled by later ticks, so wait until it is non-empty before
            // parsing it.
            await(() -> text(promoted, R.id.tvTimer).length() > 0);
            String[] hms = text(promoted, R.id.tvTimer).split(":");
            int hours = Integer.parseInt(hms[0]);
            // Expects H:MM:SS with hours inside the promotion's last day: for advert 23 (6 days)
            // hours lie in [120, 144), for advert 2 (2 days) in [24, 48); minutes and seconds must
            // have two digits each.
            assertTrue(text(promoted, R.id.tvTimer), hours >= (id == 23 ? 5 : 1) * 24 && hours < (id == 23 ? 6 : 2) * 24
                    && hms[1].length() == 2 && hms[2].length() == 2);
        }
        // a left screen's countdown stops ticking
        ActivityController<AdvertDetailsActivity> left = Robolectric.buildActivity(AdvertDetailsActivity.class,
                new Intent().putExtra("advertId", 23)).setup();
        await(() -> text(left.get(), R.id.tvTimer).length() > 0);
        // Driving the controller through pause, stop and destroy ends the screen as leaving it
        // would; idling then runs anything the teardown posted.
        left.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        ((TextView) left.get().findViewById(R.id.tvTimer)).setText("");
        // The text is blanked after destroy; a 1.5 s wait and a looper idle give any tick still
        // queued the chance to write a time over it, which the assertion would catch.
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
        assertEquals("", text(left.get(), R.id.tvTimer));
    }

    @Test
    public void guestOpensThroughVisitorPathAndKeepsFavouriteOnPhone() {
        // No signIn here, so the screen opens as a guest and favourites are read from and written
        // to PrefManger.
        PrefManger prefs = App.getPrefManger();
        AdvertDetailsActivity a = open(VIDEO_AD);
        assertTrue(TestSupport.visible(a, R.id.viewContainer));
        assertEquals("BMW 320i 2016", text(a, R.id.tvAdvertName));
        assertFalse(accent(a, R.id.ivFavourite));
        // follow and like do nothing for a guest
        assertFalse(a.findViewById(R.id.tvFollow).performClick());
        assertFalse(a.findViewById(R.id.viewLikes).performClick());

        // For a guest the favourite is stored on the phone: the icon tints and PrefManger records
        // the advert id.
        a.findViewById(R.id.viewFavourite).performClick();
        assertTrue(accent(a, R.id.ivFavourite));
        assertTrue(prefs.isProductFavourite(VIDEO_AD));
        // A second screen reads the stored favourite; clicking it there removes the id again,
        // leaving PrefManger as the test found it.
        AdvertDetailsActivity again = open(VIDEO_AD);
        assertTrue(accent(again, R.id.ivFavourite));
        again.findViewById(R.id.viewFavourite).performClick();
        assertFalse(accent(again, R.id.ivFavourite));
        assertFalse(prefs.isProductFavourite(VIDEO_AD));
    }

    @Test
    public void memberFollowsLikesAndFavouritesAreSavedOnTheBackend() {
        TestSupport.signIn(MEMBER);
        AdvertDetailsModel before = backendDetails(VIDEO_AD);
        // Expects zero in total before any click; together with three after the clicks this shows
        // each value went from 0 to 1 for this member.
        assertEquals(0, before.getFollow() + before.getMylike() + before.getMyfav());
        // a favourite kept on the phone plays no part for a member
        App.getPrefManger().makeProductFavourite(VIDEO_AD);
        AdvertDetailsActivity a = open(VIDEO_AD);
        assertFalse(accent(a, R.id.ivFavourite));

        a.findViewById(R.id.tvFollow).performClick();
        // Each click sends a request; waiting for the label or tint to change before the next
        // click keeps the three requests one after another.
        TestSupport.waitFor(() -> text(a, R.id.tvFollow).equals("Unfollow"));
        a.findViewById(R.id.viewLikes).performClick();
        TestSupport.waitFor(() -> accent(a, R.id.ivLikes));
        a.findViewById(R.id.viewFavourite).performClick();
        TestSupport.waitFor(() -> accent(a, R.id.ivFavourite));
        // Reads the stored values back from the backend, separate from what the screen shows.
        AdvertDetailsModel saved = backendDetails(VIDEO_AD);
        assertEquals(3, saved.getFollow() + saved.getMylike() + saved.getMyfav());

        // a fresh screen shows the saved state and takes each back
        AdvertDetailsActivity b = open(VIDEO_AD);
        assertEquals("Unfollow", text(b, R.id.tvFollow));
        assertTrue(accent(b, R.id.ivLikes) && accent(b, R.id.ivFavourite));
        b.findViewById(R.id.tvFollow).performClick();
        TestSupport.waitFor(() -> text(b, R.id.tvFollow).equals("Follow"));
        b.findViewById(R.id.viewLikes).performClick();
        TestSupport.waitFor(() -> !accent(b, R.id.ivLikes));
        b.findViewById(R.id.viewFavourite).performClick();
        TestSupport.waitFor(() -> !accent(b, R.id.ivFavourite));
        AdvertDetailsModel after = backendDetails(VIDEO_AD);
        // Back to zero, leaving this member's state as the other tests expect it.
        assertEquals(0, after.getFollow() + after.getMylike() + after.getMyfav());
    }

    @Test
    public void refusedFollowMissingAdvertAndExpiredSessionShowTheirOutcome() {
        // Smart Electronics cannot follow itself on its own advert: the backend's message, state kept
        TestSupport.signIn("55550007");
        AdvertDetailsActivity own = open(23);
        own.findViewById(R.id.tvFollow).performClick();
        // The toast text comes from the backend's answer; waiting on it also means the refused
        // request has finished before the label is checked.
        TestSupport.waitFor(() -> "You cannot follow yourself".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Follow", text(own, R.id.tvFollow));

        // An id the backend does not know: the screen shows its error view and toasts the
        // backend's message.
        AdvertDetailsActivity missing = open(99999);
        TestSupport.waitFor(() -> TestSupport.visible(missing, R.id.viewError));
        assertEquals("No such advert", ShadowToast.getTextOfLatestToast());

        // A token the backend rejects: opening then signs the user out, finishes the screen and
        // starts MainActivity, all before open returns because it also waits on isFinishing.
        App.getPrefManger().setUserApiToken("expired");
        AdvertDetailsActivity expired = open(VIDEO_AD);
        assertTrue(expired.isFinishing());
        assertFalse(App.getPrefManger().getHasLogged());
        assertEquals(MainActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void actionsStartTheIntentsTheScreenBuilds() {
        // Opened as a guest; the call, WhatsApp and owner actions need no sign-in.
        AdvertDetailsActivity a = open(VIDEO_AD);
        a.findViewById(R.id.viewCall).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialler, so no call permission is involved; the number is
        // the owner's phone with a prefix the screen adds.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:96555550001", call.getDataString());
        a.findViewById(R.id.viewWhats).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=96555550001", shadowOf(a).getNextStartedActivity().getDataString());

        // The owner's avatar opens their advert list, passing the owner's id and name as extras.
        a.findViewById(R.id.ivProfile).performClick();
        Intent owner = shadowOf(a).getNextStartedActivity();
        assertEquals(AdvertsForUserActivity.class.getName(), owner.getComponent().getClassName());
        assertEquals(1, owner.getIntExtra("id", -1));
        assertEquals("Ahmad Member", owner.getStringExtra("name"));

        // the video page plays the video; the second image opens full screen at that image
        ViewPager slider = a.findViewById(R.id.vpSlider);
        // Page 0 is the video, so tapping its image starts the player rather than the full-screen
        // viewer.
        currentPage(slider).findViewById(R.id.ivImage).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(TestSupport.backend().base() + "/files/adv_11_video.mp4", video.getStringExtra("url"));
        // Builds the player from the very intent the screen started, to check the JzvdStd view was
        // given the same URL.
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup();
        JzvdStd jzvd = player.get().findViewById(R.id.videoPlayer);
        assertEquals(video.getStringExtra("url"), jzvd.jzDataSource.getCurrentUrl());
        player.pause();

        // Jumping without smooth scrolling and idling the looper lets layout settle, so
        // currentPage finds the third page, the second image.
        slider.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        currentPage(slider).findViewById(R.id.ivImage).performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), full.getComponent().getClassName());
        FullscreenActivity fullscreen = Robolectric.buildActivity(FullscreenActivity.class, full).setup().get();
        ViewPager pages = fullscreen.findViewById(R.id.vpSlider);
        assertEquals(3, pages.getAdapter().getCount());
        // The full-screen pager gets all three slider items and opens at index 2, the page that
        // was tapped.
        assertEquals(2, pages.getCurrentItem());

        // share asks for storage first; once granted it downloads the first image and shares it
        a.findViewById(R.id.viewShare).performClick();
        // Without storage permission the first tap only asks for it, with request code 2, which
        // Robolectric records as a started REQUEST_PERMISSIONS activity.
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.viewShare).performClick();
        // With permission granted the second tap downloads the first image before sharing, so the
        // chooser appears only after that work has run.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The share goes through a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // the text alone (no image address after it) means the image was downloaded
        assertEquals(" download now ", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareOfAnAdvertWithoutImagesSharesTheText() {
        // Signs in as the account that will own the new advert, since createAdvert posts for the
        // signed-in member.
        TestSupport.signIn("55550001");
        // Made directly on the backend with no images; the nanoTime suffix keeps the name unique
        // between runs.
        int id = AdvertsTest.createAdvert("Adverts test without images " + System.nanoTime(), new String[]{"6", "63"});
        // The finally block deletes the advert even when an assertion fails, so other tests'
        // listings stay unchanged.
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AdvertDetailsActivity a = open(id);
            a.findViewById(R.id.viewShare).performClick();
            // With no image there is nothing to download, so the chooser is started at once and
            // read without waiting.
            Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(" download now ", send.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            TestSupport.answer(Repository.deleteAdvert(id));
        }
    }
}
