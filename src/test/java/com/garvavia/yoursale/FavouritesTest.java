/*
 * Drives the member and guest favourites screens under Robolectric and checks each against where
 * its favourites are kept: the backend for the member, PrefManger on the phone for the guest. The
 * member test first toggles every favourite the backend already lists, which empties the list,
 * then toggles adverts 3 and 5 on, so it starts from a known state whatever earlier runs left
 * behind. Screens are opened through open, which blocks until loading ends. Rows are found by name
 * with row, because the order of laid-out children is not tied to advert id.
 */
package com.garvavia.yoursale;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.AdvModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.views.AdvertDetailsActivity;
import com.garvavia.yoursale.views.FavouriteActivity;
import com.garvavia.yoursale.views.FavouriteGuestActivity;
import com.garvavia.yoursale.views.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites screens: a member's (55550008, favourites changed only by these tests) and a guest's. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * These names must equal the tvName text exactly, since row compares the whole text with
     * contentEquals.
     */
    static final String COROLLA = "Toyota Corolla 2017"; // advert 3
    static final String PRIUS = "Toyota Prius 2019"; // advert 5

    @Before
    public void setUp() {
        TestSupport.setupHost();
    }

    /**
     * setup takes the activity through create, start and resume before the wait begins. The wait
     * also ends if the activity is finishing, so a screen that closes itself returns here instead
     * of waiting out the limit.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.viewLoading).getVisibility() != View.VISIBLE
                || activity.isFinishing());
        return activity;
    }

    /** The member's favourite advert ids on the backend. */
    private static List<Integer> backendFavourites() {
        List<Integer> ids = new ArrayList<>();
        // Asks the backend directly, not the screen, so asserts see the server's own state; each
        // AdvModel in the answer adds its advert id, in answer order.
        for (AdvModel m : TestSupport.answer(Repository.getFavouriteAdverts(1)).getData()) ids.add(m.getAdvId());
        return ids;
    }

    /**
     * The same call adds an absent favourite and removes a present one. The member test relies on
     * this to clear the backend list and then add adverts 3 and 5.
     */
    private static void toggleFavourite(int advertId) {
        // The anonymous callback cannot assign a captured local boolean, so the flag lives in an
        // AtomicReference that waitFor polls.
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        Repository.favouriteAdverts(advertId).enqueue(new TestSupport.Callback<ServerResponse<List<Object>>>() {
            @Override
            public void success(Response<ServerResponse<List<Object>>> response) {
                done.set(true);
            }
        });
        // Only success is overridden here, so done is set only when the request succeeds.
        TestSupport.waitFor(done::get);
    }

    /** The row showing this advert name. */
    private static View row(RecyclerView rv, String name) {
        // Only laid-out children are searched, so the row must already be bound. A name matching
        // none of them fails with an AssertionError rather than returning null.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tvName = rv.getChildAt(i).findViewById(R.id.tvName);
            // Children that have no tvName are skipped instead of throwing.
            if (tvName != null && name.contentEquals(tvName.getText())) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private static void opensDetails(Activity activity, RecyclerView rv, String name, int advertId) {
        row(rv, name).performClick();
        // Robolectric does not launch the details screen; it records the started Intent, which is
        // read back here. The -1 default marks a missing advertId extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvertDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(advertId, intent.getIntExtra("advertId", -1));
    }

    @Test
    public void memberListsOpensAndRemovesFavourites() {
        TestSupport.signIn("55550008");
        // Toggling each current favourite removes it, and the next two calls add adverts 3 and 5,
        // so the screen must list exactly two.
        for (int id : backendFavourites()) toggleFavourite(id);
        toggleFavourite(3);
        toggleFavourite(5);

        FavouriteActivity activity = open(FavouriteActivity.class);
        RecyclerView rv = activity.findViewById(R.id.rvFavourite);
        assertTrue(TestSupport.visible(activity, R.id.viewContainer));
        assertEquals(2, rv.getAdapter().getItemCount());
        // subList(1, 4) takes the second to fourth texts of the PRIUS row, which are its name,
        // price and date.
        assertEquals(Arrays.asList(PRIUS, "5,200 KWD", "2024-06-04"), TestSupport.texts(row(rv, PRIUS)).subList(1, 4));
        opensDetails(activity, rv, COROLLA, 3);

        // Both the adapter count and the laid-out children must drop to one before the backend is
        // read; the backend must then list only advert 5.
        row(rv, COROLLA).findViewById(R.id.ivRemove).performClick();
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1);
        assertEquals(Arrays.asList(5), backendFavourites());
        row(rv, PRIUS).findViewById(R.id.ivRemove).performClick();
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(backendFavourites().isEmpty());

        // A fresh screen opened after both removals shows the empty view instead of the list.
        FavouriteActivity none = open(FavouriteActivity.class);
        assertTrue(TestSupport.visible(none, R.id.viewEmpty));

        // With a token the backend rejects, the screen clears the logged-in flag, finishes and
        // starts MainActivity.
        App.getPrefManger().setUserApiToken("expired");
        FavouriteActivity expired = open(FavouriteActivity.class);
        assertTrue(expired.isFinishing());
        assertFalse(App.getPrefManger().getHasLogged());
        assertEquals(MainActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestListsPhoneFavouritesAndRemovesThemFromThePhone() {
        PrefManger prefs = App.getPrefManger();
        // A guest's favourites are ids stored in PrefManger. getFavourite returns them as strings,
        // which are compared as sets so that order does not matter.
        prefs.makeProductFavourite(3);
        prefs.makeProductFavourite(5);

        FavouriteGuestActivity activity = open(FavouriteGuestActivity.class);
        RecyclerView rv = activity.findViewById(R.id.rvFavourite);
        // Waits for two laid-out rows, one for each stored id.
        TestSupport.waitFor(() -> rv.getChildCount() == 2);
        TestSupport.assertTextsSpanCell(row(rv, PRIUS));
        // the ids kept on the phone are left as they were
        assertEquals(new HashSet<>(Arrays.asList("3", "5")), new HashSet<>(prefs.getFavourite()));
        opensDetails(activity, rv, COROLLA, 3);

        // Removing a row on the guest screen also deletes its id from the phone store, leaving
        // only "5".
        row(rv, COROLLA).findViewById(R.id.ivRemove).performClick();
        TestSupport.waitFor(() -> rv.getChildCount() == 1);
        assertEquals(new HashSet<>(Arrays.asList("5")), new HashSet<>(prefs.getFavourite()));

        // Removing the last stored id directly means a new guest screen opens on its empty view.
        prefs.removeProductFavourite(5);
        FavouriteGuestActivity none = open(FavouriteGuestActivity.class);
        assertTrue(TestSupport.visible(none, R.id.viewEmpty));
    }
}
