/*
 * Drives the Offers tab hosted by MainActivity under Robolectric, with country 1 selected before
 * the activity is built. grid waits until the offers RecyclerView holds a given number of offers
 * and has laid out rows. tapOffer opens an offer's BottomOfferDetailsFragment and returns it, and
 * details reads an offer straight from Repository to compare with what the sheet shows. Tests
 * cover filtering by the category strip, page loading, the sheet's counts, call, website, message
 * and like actions, and dropping answers that arrive after a category switch or after the activity
 * or sheet is closed. The late-answer cases run their taps inside TestSupport.answerAfter, keyed
 * by a backend path.
 */
package com.garvavia.yoursale;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvavia.yoursale.dialogs.BottomOfferDetailsFragment;
import com.garvavia.yoursale.models.OffersDetailsModel;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.views.MainActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Offers tab as MainActivity hosts it, against the stand-in backend (mutates offers 2 and 3 only). */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    private MainActivity main;
    private View root;

    @Before
    public void setUp() {
        TestSupport.setupHost();
        // The counts asserted below (14 offers, 4 per category) belong to country 1, so it must be
        // set before MainActivity is built.
        App.getPrefManger().setCountryId(1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvOffers).performClick();
        // Idling the main looper commits the fragment transaction started by the tab click, so
        // findFragmentById sees the Offers fragment.
        shadowOf(getMainLooper()).idle();
        root = main.getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView();
    }

    /** Waits until the grid holds count offers and no loading row, laid out. */
    private RecyclerView grid(int count) {
        RecyclerView rvOffers = root.findViewById(R.id.rvOffers);
        TestSupport.waitFor(() -> {
            RecyclerView.Adapter<?> a = rvOffers.getAdapter();
            // The wait needs three things: exactly count items, an item of view type 1 in the last
            // position (the loading row is type 0), and at least one child laid out. For example,
            // after both pages of 14 offers load, the condition needs 14 items with type 1 at
            // position 13.
            return a.getItemCount() == count && a.getItemViewType(count - 1) == 1 && rvOffers.getChildCount() > 0;
        });
        return rvOffers;
    }

    /** Taps the offer at this grid position and answers the details sheet it opened. */
    private BottomOfferDetailsFragment tapOffer(int position) {
        RecyclerView rvOffers = root.findViewById(R.id.rvOffers);
        // findViewHolderForAdapterPosition only finds holders bound to laid-out rows, so the list
        // is scrolled first and the loop waits until that row is bound.
        rvOffers.scrollToPosition(position);
        TestSupport.waitFor(() -> rvOffers.findViewHolderForAdapterPosition(position) != null);
        rvOffers.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        // Only sheets that are still added count, so a sheet dismissed earlier in the test is
        // skipped and the newly opened one is returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomOfferDetailsFragment && f.isAdded()) return (BottomOfferDetailsFragment) f;
        }
        throw new AssertionError("no offer sheet");
    }

    private static OffersDetailsModel details(int offerId) {
        // Reads the offer's current details from the backend without going through the UI, for
        // example its view and like counts.
        return TestSupport.answer(Repository.getOfferDetails(offerId)).getData();
    }

    private static void assertSheetFor(BottomOfferDetailsFragment sheet, int offerId) {
        // The sheet is identified by its "offerId" argument. Dismissing it means the next tapOffer
        // finds only the sheet it opens.
        assertEquals(offerId, sheet.getArguments().getInt("offerId"));
        sheet.dismiss();
    }

    @Test
    public void categoriesStripLeadsWithAllAndTheGridLoadsPageByPage() {
        RecyclerView strip = root.findViewById(R.id.rvOffersCategories);
        // Five entries with "All" first. More than two children must be laid out so the first
        // three labels can be read.
        TestSupport.waitFor(() -> strip.getAdapter().getItemCount() == 5 && strip.getChildCount() > 2);
        assertEquals(Arrays.asList("All", "Restaurants", "Clothing"), TestSupport.texts(strip).subList(0, 3));
        // 14 offers in Kuwait: page 1 holds 10, page 2 the other 4, and there is no page 3
        assertEquals(14, grid(14).getAdapter().getItemCount());
        assertTrue(root.findViewById(R.id.viewContainer).isShown());
        RecyclerView rvOffers = grid(14);
        // Scrolling to the last offer, position 13, asks for more rows. The count stays 14 because
        // no third page adds any.
        rvOffers.scrollToPosition(13);
        shadowOf(getMainLooper()).idle();
        assertEquals(14, rvOffers.getAdapter().getItemCount());
    }

    @Test
    public void categoryShowsOnlyItsOffersAndAllShowsThemAgain() {
        RecyclerView strip = root.findViewById(R.id.rvOffersCategories);
        grid(14);
        TestSupport.waitFor(() -> strip.getChildCount() > 2);
        // Strip children are indexed by on-screen order, which matches adapter positions only
        // while the strip stays unscrolled.
        strip.getChildAt(2).performClick(); // Clothing: offers 4, 5, 6 and 14
        grid(4);
        assertSheetFor(tapOffer(0), 4);
        assertSheetFor(tapOffer(3), 14);
        strip.getChildAt(0).performClick();
        grid(14);
        // After All is picked again, position 0 holds offer 1, the first offer of the full list.
        assertSheetFor(tapOffer(0), 1);
    }

    @Test
    public void switchingCategoryDropsTheLateAnswerOfThePreviousOne() {
        RecyclerView strip = root.findViewById(R.id.rvOffersCategories);
        grid(14);
        TestSupport.waitFor(() -> strip.getChildCount() > 2);
        TestSupport.answerAfter("banners", () -> {
            strip.getChildAt(2).performClick(); // Clothing, answered only after the next tap
            strip.getChildAt(1).performClick(); // Restaurants: offers 1, 2, 3 and 13
        });
        // Both categories hold 4 offers, so the count alone cannot tell them apart. Tapping
        // position 3 must open offer 13 (Restaurants) and not offer 14 (Clothing).
        assertEquals(4, ((RecyclerView) root.findViewById(R.id.rvOffers)).getAdapter().getItemCount());
        assertSheetFor(tapOffer(3), 13);
    }

    @Test
    public void answersAfterMainWasClosedAreDropped() {
        // There are no assertions: the test passes when the late answers, arriving after the
        // activity is destroyed, raise nothing.
        TestSupport.answerAfter("banners", () -> {
            ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
            closed.get().findViewById(R.id.tvOffers).performClick();
            shadowOf(getMainLooper()).idle();
            closed.pause().stop().destroy();
        });
    }

    @Test
    public void offerSheetShowsItsDetailsAndRunsItsActions() {
        grid(14);
        // Read before tapping, because opening the sheet adds one view; hence the views + 1
        // expected below.
        int views = details(2).getView();
        BottomOfferDetailsFragment sheet = tapOffer(1);
        Dialog dialog = sheet.getDialog();
        TestSupport.waitFor(() -> dialog.findViewById(R.id.viewContainer).isShown());
        assertEquals(3, ((ViewPager) dialog.findViewById(R.id.vpSlider)).getAdapter().getCount());
        assertEquals("0 Likes", ((TextView) dialog.findViewById(R.id.tvLikeCount)).getText().toString());
        assertEquals((views + 1) + " Views", ((TextView) dialog.findViewById(R.id.tvViewsCount)).getText().toString());

        dialog.findViewById(R.id.viewCall).performClick();
        // The call button first shows a dialog with the offer's phone number. Only that dialog's
        // own call button starts the ACTION_DIAL intent.
        Dialog calling = ShadowDialog.getLatestDialog();
        assertTrue(calling.isShowing());
        assertEquals("55551002", ((TextView) calling.findViewById(R.id.tvPhone)).getText().toString());
        calling.findViewById(R.id.viewCall).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:55551002", dial.getDataString());

        dialog.findViewById(R.id.viewWebSite).performClick();
        // Each getNextStartedActivity call takes the next recorded intent, so each button is
        // checked against exactly the intent it started.
        assertEquals("http://www.offer2.example", shadowOf(main).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.viewMessage).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=96566661002", shadowOf(main).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.viewLike).performClick();
        // As a guest, the like is refused with the login_first toast. The count is read only after
        // that, and the like is retried after signing in.
        assertEquals(main.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        int likes = details(2).getLikes();
        TestSupport.signIn("55550001");
        dialog.findViewById(R.id.viewLike).performClick();
        // Polls the backend up to 100 times, idling the main looper between reads, until the like
        // is counted. The assertion after it reports the case where it never arrives.
        for (int i = 0; i < 100 && details(2).getLikes() != likes + 1; i++) shadowOf(getMainLooper()).idle();
        assertEquals(likes + 1, details(2).getLikes());

        dialog.findViewById(R.id.ivClose).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(sheet.isAdded());
    }

    @Test
    public void sheetClosedBeforeItsDetailsOrLikeAnswerIgnoresThem() {
        grid(14);
        // The sheet for offer 3 is dismissed while its details request is still pending. The
        // second block below repeats this with a pending like request.
        TestSupport.answerAfter("banners/3", () -> {
            tapOffer(2).dismiss();
            shadowOf(getMainLooper()).idle();
        });

        // A fresh sheet for the same offer must still open and load normally after the dropped
        // answer.
        BottomOfferDetailsFragment sheet = tapOffer(2);
        TestSupport.waitFor(() -> sheet.getDialog().findViewById(R.id.viewContainer).isShown());
        TestSupport.signIn("55550001");
        TestSupport.answerAfter("banners/3/like", () -> {
            sheet.getDialog().findViewById(R.id.viewLike).performClick();
            sheet.dismiss();
            shadowOf(getMainLooper()).idle();
        });
        // Passes if the sheet was removed and the late like answer raised nothing.
        assertFalse(sheet.isAdded());
    }
}
