/*
 * Checks how the app's endless lists ask for pages as the user scrolls, using the backend's
 * request counters per path and page. lastPage first fetches page 1 directly to learn the last
 * page. remember then stores the counters for pages 1..last+1, and hits subtracts that snapshot so
 * only the screen's own requests count. scrollsThroughPages scrolls to the end until pages 2..last
 * have each come, then scrolls up and down again and asserts each of those pages was asked exactly
 * once and the page after them never. failsPageTwo makes page 2 fail through the static
 * Backend.failPage and checks that the loading row goes and a later scroll asks for the page
 * again.
 */
package com.garvavia.yoursale;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvavia.yoursale.models.server.PaginationResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.garvavia.yoursale.views.AdvertsForUserActivity;
import com.garvavia.yoursale.views.AdvertsListActivity;
import com.garvavia.yoursale.views.FavouriteActivity;
import com.garvavia.yoursale.views.FilterResultActivity;
import com.garvavia.yoursale.views.MainActivity;
import com.garvavia.yoursale.views.NotificationActivity;
import com.garvavia.yoursale.views.SeeAllCategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paging as the user scrolls: each page after the first is asked for once, in order, and nothing
 * after the last one (counted by the backend per path and page).
 */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {
    private final Backend backend = TestSupport.backend();
    /**
     * Baseline counts keyed by page number, which remember fills. hits only works for pages
     * remember stored, 1..last+1 of the current path.
     */
    private final Map<Integer, Integer> before = new HashMap<>();

    @Before
    public void setUp() {
        TestSupport.setupHost();
        App.getPrefManger().setCountryId(1);
    }

    /** Scrolls to the end until pages 2..last have come, then checks each was asked once and no page after them. */
    private void scrollsThroughPages(RecyclerView rv, String path, int last) {
        for (int page = 2; page <= last; page++) {
            // The loop variable is copied so the lambda can capture a variable that never changes.
            int p = page;
            TestSupport.waitFor(() -> {
                // Each poll scrolls to the current last item again, which lets the list ask for
                // the next page. The condition also needs the loading row gone, so that page's
                // items have been added.
                rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
                return hits(path, p) > 0 && !footer(rv);
            });
        }
        // Five more trips between the top and the end give the list chances to ask again for a
        // page it already has, or for one past the last.
        for (int i = 0; i < 5; i++) {
            rv.scrollToPosition(0);
            shadowOf(getMainLooper()).idle();
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            shadowOf(getMainLooper()).idle();
        }
        try {
            // A short wall-clock pause lets any request started by those scrolls reach the backend
            // before the counters are read. An interruption is passed on by restoring the flag.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (int page = 1; page <= last + 1; page++) {
            // Pages 1..last must be counted once and page last+1 zero times. For example, with
            // last 4, pages 1 to 4 are each asked once and page 5 never.
            assertEquals(path + " page " + page, page <= last ? 1 : 0, hits(path, page));
        }
    }

    /** The last page the backend now has for this list (asked before remember, so not counted). */
    private static <T> int lastPage(ServerHandler.MyCall<PaginationResponse<T>> call) {
        // This direct request happens before remember takes its snapshot, so it is not counted
        // against the screen.
        return TestSupport.answer(call).getPagnation().getLastPage();
    }

    private void remember(String path, int last) {
        // Cleared first because several screens share a path such as "search", and each one needs
        // a fresh baseline.
        before.clear();
        for (int page = 1; page <= last + 1; page++) before.put(page, backend.hits(path, page));
    }

    private int hits(String path, int page) {
        return backend.hits(path, page) - before.get(page);
    }

    /** The loading row is showing at the end. */
    private static boolean footer(RecyclerView rv) {
        RecyclerView.ViewHolder last = rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1);
        // A row that is not laid out gives a null holder, which counts as no loading row.
        // Otherwise the row counts as the loading row when it holds progressBar1.
        return last != null && last.itemView.findViewById(R.id.progressBar1) != null;
    }

    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // setClass fills in the component on the caller's intent, so extras put on it reach the
        // activity.
        return Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    @Test
    public void publicListsLoadEachPageOnceAndStopAfterTheLast() {
        // all adverts of the country (about 38 in Kuwait): pages 2, 3 and 4 each once
        int last = lastPage(Repository.getAdvertsInCategory(null, 1));
        // Requires at least 3 pages, so the list must load more than one further page by
        // scrolling.
        assertTrue(last >= 3);
        remember("search", last);
        AdvertsListActivity all = open(AdvertsListActivity.class, new Intent());
        scrollsThroughPages(all.findViewById(R.id.rvAdverts), "search", last);

        // a seller with 12 adverts, filter results of Vehicles (about 19), the country's offers (14)
        last = lastPage(Repository.getAdvertsForUsers(3, 1));
        remember("adv/company/3", last);
        AdvertsForUserActivity seller = open(AdvertsForUserActivity.class, new Intent().putExtra("id", 3).putExtra("name", "Gulf Motors"));
        scrollsThroughPages(seller.findViewById(R.id.rvAdverts), "adv/company/3", last);

        HashMap<String, Object> vehiclesQuery = new HashMap<>();
        vehiclesQuery.put("category_id", 1);
        last = lastPage(Repository.getFilter(vehiclesQuery, 1));
        // The baseline is taken again for "search" because the all-adverts screen above already
        // added to those counters.
        remember("search", last);
        FilterResultActivity vehicles = open(FilterResultActivity.class, new Intent().putExtra("categoryId", 1).putExtra("featuresList", "[]"));
        scrollsThroughPages(vehicles.findViewById(R.id.rvAdverts), "search", last);

        last = lastPage(Repository.getOffers(null, 1));
        remember("banners", last);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvOffers).performClick();
        shadowOf(getMainLooper()).idle();
        View offers = main.getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView();
        scrollsThroughPages(offers.findViewById(R.id.rvOffers), "banners", last);

        // a category's sub-categories fit one page: page 1 once and nothing more
        remember("category/1", 1);
        SeeAllCategoryActivity seeAll = open(SeeAllCategoryActivity.class, new Intent().putExtra("categoryId", 1));
        scrollsThroughPages(seeAll.findViewById(R.id.rvCategoriesHome), "category/1", 1);
    }

    @Test
    public void aFailedPageTakesItsLoadingRowAwayAndIsAskedAgainOnScroll() {
        failsPageTwo(AdvertsForUserActivity.class, new Intent().putExtra("id", 3).putExtra("name", "Gulf Motors"), R.id.rvAdverts, "adv/company/3");
        failsPageTwo(AdvertsListActivity.class, new Intent(), R.id.rvAdverts, "search");
        failsPageTwo(FilterResultActivity.class, new Intent().putExtra("categoryId", 1).putExtra("featuresList", "[]"), R.id.rvAdverts, "search");
        // The favourites and notifications lists belong to a signed-in member, so signing in comes
        // before them.
        TestSupport.signIn("55550001");
        failsPageTwo(FavouriteActivity.class, new Intent(), R.id.rvFavourite, "profile/fav");
        failsPageTwo(NotificationActivity.class, new Intent(), R.id.rvNotifications, "profile/notifcation");
    }

    /** Page 2 answers a server error: its loading row (view type 0, last) goes, and the next scroll asks for it again. */
    private void failsPageTwo(Class<? extends android.app.Activity> cls, Intent intent, int list, String path) {
        remember(path, 2);
        // Page 2 answers an error until the finally block resets failPage to 0. The reset also
        // runs if the wait fails, so later screens get normal pages.
        Backend.failPage(2);
        RecyclerView rv;
        try {
            rv = open(cls, intent).findViewById(list);
            TestSupport.waitFor(() -> {
                rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
                // Ends once page 2 has been asked and the last item is no longer view type 0, the
                // loading row.
                return hits(path, 2) > 0 && rv.getAdapter().getItemViewType(rv.getAdapter().getItemCount() - 1) != 0;
            });
        } finally {
            Backend.failPage(0);
        }
        int shown = rv.getAdapter().getItemCount();
        shadowOf(getMainLooper()).idle();
        // After idling, page 2 must have been asked exactly once, so the failure did not start a
        // retry by itself.
        assertEquals(1, hits(path, 2));
        TestSupport.waitFor(() -> {
            // Nudging the list up and back down by 40 pixels makes it reach its end again without
            // jumping. The wait ends when a second page-2 request has added items and the loading
            // row is gone.
            rv.scrollBy(0, -40);
            rv.scrollBy(0, 40);
            return hits(path, 2) == 2 && rv.getAdapter().getItemCount() > shown && !footer(rv);
        });
    }

    @Test
    public void membersListsLoadEachPageOnceAndStopAfterTheLast() {
        TestSupport.signIn("55550001");
        // about 12 favourites and 15 notifications
        int last = lastPage(Repository.getFavouriteAdverts(1));
        remember("profile/fav", last);
        FavouriteActivity favourites = open(FavouriteActivity.class, new Intent());
        scrollsThroughPages(favourites.findViewById(R.id.rvFavourite), "profile/fav", last);

        last = lastPage(Repository.getNotification(1));
        // Requires at least a second page of notifications, so scrolling is exercised here too.
        assertTrue(last >= 2);
        remember("profile/notifcation", last);
        NotificationActivity notifications = open(NotificationActivity.class, new Intent());
        scrollsThroughPages(notifications.findViewById(R.id.rvNotifications), "profile/notifcation", last);
    }
}
