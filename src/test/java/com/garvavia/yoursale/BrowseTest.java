/*
 * Tests the browsing screens by building each activity from an intent of extras, waiting for its
 * loading view to hide, and reading the rows of its RecyclerViews by name. Clicks are checked
 * through the intents they start, whose extras carry category, advert, seller and filter choices,
 * while nextList and pick drive the AlertDialog lists the filter screen opens. The intent
 * FilterActivity starts is then opened as FilterResultActivity, with extras removed one at a time
 * to show how each one narrows the results. Every test begins with country 1 stored.
 */
package com.garvavia.yoursale;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garvavia.yoursale.adapters.AdvertsAdapter;
import com.garvavia.yoursale.dialogs.BottomFilterFragment;
import com.garvavia.yoursale.models.AdvModel;
import com.garvavia.yoursale.views.AdvertDetailsActivity;
import com.garvavia.yoursale.views.AdvertsForUserActivity;
import com.garvavia.yoursale.views.AdvertsListActivity;
import com.garvavia.yoursale.views.FilterActivity;
import com.garvavia.yoursale.views.FilterResultActivity;
import com.garvavia.yoursale.views.SeeAllCategoryActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing: a category, its adverts, the filter and its results, a seller's adverts (the ad sheet counts a view of banner 19). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        TestSupport.setupHost();
        App.getPrefManger().setCountryId(1);
    }

    /**
     * Sets the class on the caller's intent itself, so a reused intent is changed too. After the
     * loading view hides, idling the main looper runs the work posted while loading, so the lists
     * are filled before the caller reads them.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.viewLoading).getVisibility() != View.VISIBLE);
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The tvName of every row, scrolling each into view (rows without one, such as banner rows, are skipped). */
    static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Uses the adapter count rather than the child count, because a RecyclerView only lays out
        // rows near the screen; row scrolls each one in first.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            TextView name = row.findViewById(R.id.tvName);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    static View row(RecyclerView rv, int position) {
        // scrollToPosition only requests a layout, so the view holder is awaited before it is
        // read.
        rv.scrollToPosition(position);
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
        // next activity started since the last one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for a list dialog other than the one before it to show. */
    private static Dialog nextList(Dialog before) {
        // The earlier dialog stays the latest until the new one opens, so it is excluded by
        // identity and not just by its type.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static AlertDialog pick(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fires the ListView's item listener with no row view and the position as its id, then
        // idles so the dialog's choice is applied.
        dialog.getListView().performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void categoryShowsItsRowsAndOpensChildrenAdvertsAndSearch() {
        SeeAllCategoryActivity seeAll = open(SeeAllCategoryActivity.class, new Intent().putExtra("categoryId", 1));
        RecyclerView grid = seeAll.findViewById(R.id.rvCategoriesHome);
        assertEquals(Arrays.asList("Cars", "Motorcycles", "Spare Parts", "Boats"), names(grid));
        assertEquals(10, ((RecyclerView) seeAll.findViewById(R.id.rvLatestWithName)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) seeAll.findViewById(R.id.rvObjectAdverts)).getAdapter().getItemCount());
        RecyclerView companies = seeAll.findViewById(R.id.rvCompanies);
        assertTrue(TestSupport.texts(row(companies, 0)).contains("Gulf Motors"));

        // Cars opens another category screen for id 11, which has children of its own, while
        // Motorcycles opens the adverts list for id 12.
        row(grid, 0).performClick();
        assertEquals(11, started(seeAll, SeeAllCategoryActivity.class).getIntExtra("categoryId", -1));
        row(grid, 1).performClick();
        assertEquals(12, started(seeAll, AdvertsListActivity.class).getIntExtra("categoryId", -1));

        EditText search = seeAll.findViewById(R.id.etSearch);
        // An empty search starts nothing; a search with text opens the results with that name and
        // this screen's category id 1.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(null, shadowOf(seeAll).getNextStartedActivity());
        search.setText("Camry");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = started(seeAll, FilterResultActivity.class);
        assertEquals("Camry", results.getStringExtra("name"));
        assertEquals(1, results.getIntExtra("categoryId", -1));

        // a category with children of its own shows them in turn
        SeeAllCategoryActivity cars = open(SeeAllCategoryActivity.class, new Intent().putExtra("categoryId", 11));
        assertEquals(Arrays.asList("Toyota", "Nissan", "BMW"), names(cars.findViewById(R.id.rvCategoriesHome)));
    }

    @Test
    public void advertsListShowsAdvertsBannersAndCompaniesAndOpensEach() {
        AdvertsListActivity list = open(AdvertsListActivity.class, new Intent().putExtra("categoryId", 3));
        RecyclerView rv = list.findViewById(R.id.rvAdverts);
        List<String> names = names(rv);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("iPhone 14 Pro 256GB", "MacBook Air M2", "Canon EOS 250D")));
        assertFalse(names.contains("Samsung Galaxy A54"));
        // Exactly one row has no tvName, the banners row, and it is the last one: its position is
        // names.size() below.
        assertEquals(names.size() + 1, rv.getAdapter().getItemCount());

        TestSupport.assertTextsSpanCell(row(rv, 0));
        row(rv, 0).performClick();
        assertTrue(started(list, AdvertDetailsActivity.class).getIntExtra("advertId", -1) > 0);
        RecyclerView companies = list.findViewById(R.id.rvCompanies);
        row(companies, 0).performClick();
        Intent seller = started(list, AdvertsForUserActivity.class);
        // The first company row passes seller id 7 and its name, the same extras the seller test
        // opens with.
        assertEquals(7, seller.getIntExtra("id", -1));
        assertEquals("Smart Electronics", seller.getStringExtra("name"));

        RecyclerView banners = row(rv, names.size()).findViewById(R.id.rvLatestHome);
        // The nested banner list lays out asynchronously, so the wait is for both of its rows.
        // Tapping the first adds a BottomFilterFragment to the activity rather than starting an
        // activity.
        TestSupport.waitFor(() -> banners.getChildCount() == 2);
        banners.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        boolean sheet = false;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) sheet |= f instanceof BottomFilterFragment;
        assertTrue(sheet);

        list.findViewById(R.id.ivFilter).performClick();
        // The filter screen receives the category of the list it was opened from.
        assertEquals(3, started(list, FilterActivity.class).getIntExtra("categoryId", -1));
    }

    @Test
    public void videoAdvertWithoutAnImageListCountsItsVideo() {
        AdvertsListActivity list = open(AdvertsListActivity.class, new Intent().putExtra("categoryId", 3));
        RecyclerView rv = list.findViewById(R.id.rvAdverts);
        // The JSON has a video but no image list, so the count of 1 on the row comes from the
        // video alone. Swapping in a one-item adapter puts that row at position 0.
        AdvModel clip = new Gson().fromJson("{\"adv_id\":99,\"name\":\"Clip\",\"video\":\"v.mp4\",\"video_thumb\":\"t.png\","
                + "\"featured\":{},\"installed\":{}}", AdvModel.class);
        rv.setAdapter(new AdvertsAdapter(list, new ArrayList<>(Arrays.asList(clip)), list));
        assertEquals("1", ((TextView) row(rv, 0).findViewById(R.id.tvCount)).getText().toString());
    }

    @Test
    public void filterOffersOptionsPlaceAndPriceAndItsResultsMatchEveryChoice() {
        FilterActivity filter = open(FilterActivity.class, new Intent().putExtra("categoryId", 11));
        RecyclerView features = filter.findViewById(R.id.rvFeatures);
        // Category 11's feature rows. Year and Fuel apply a single choice on tap, while Extras
        // allows several and applies them only on the positive button.
        assertEquals(Arrays.asList("Year", "Fuel", "Extras"), names(features));
        row(features, 0).performClick();
        pick(3); // 2019
        row(features, 1).performClick();
        pick(0); // Petrol
        row(features, 2).performClick();
        AlertDialog extras = pick(0); // Sunroof, several may be ticked
        extras.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Chosen values are shown after a leading space.
        assertEquals(" 2019", ((TextView) row(features, 0).findViewById(R.id.tvValue)).getText().toString());
        assertEquals(" Sunroof", ((TextView) row(features, 2).findViewById(R.id.tvValue)).getText().toString());

        // place: a region of the stored country, then a place in it
        filter.findViewById(R.id.viewPlace).performClick();
        // The place picker first lists regions of the stored country and, once one is picked,
        // opens a second dialog of the places in it.
        Dialog regions = nextList(extras);
        assertEquals(6, ((AlertDialog) regions).getListView().getCount()); // All and five regions
        pick(4); // Ahmadi
        nextList(regions);
        pick(1); // Fahaheel
        assertEquals(" Ahmadi Fahaheel", ((TextView) filter.findViewById(R.id.tvPlace)).getText().toString());
        ((EditText) filter.findViewById(R.id.etMinPrice)).setText("10000");
        ((EditText) filter.findViewById(R.id.etMaxPrice)).setText("13000");

        filter.findViewById(R.id.btnDone).performClick();
        Intent done = started(filter, FilterResultActivity.class);
        // Done passes the picked place under the country extra, the chosen features as a bracketed
        // list and the typed prices, and the same intent is then opened as the results screen.
        assertEquals(1041, done.getIntExtra("country", -1));
        assertEquals("[4,6,9]", done.getStringExtra("featuresList"));
        FilterResultActivity result = open(FilterResultActivity.class, done);
        assertEquals(Arrays.asList("Nissan Patrol 2019"), names(result.findViewById(R.id.rvAdverts)));
        // without the price range BMW X5 2019 (Kuwait City) still fails the place
        done.removeExtra("minPrice");
        done.removeExtra("maxPrice");
        assertEquals(Arrays.asList("Nissan Patrol 2019"), names(open(FilterResultActivity.class, done).findViewById(R.id.rvAdverts)));
        // With the place removed as well, the other 2019 car with the same features appears, and
        // the size check rules out a third.
        done.removeExtra("country");
        List<String> anyPlace = names(open(FilterResultActivity.class, done).findViewById(R.id.rvAdverts));
        assertTrue(anyPlace.toString(), anyPlace.containsAll(Arrays.asList("Nissan Patrol 2019", "BMW X5 2019")) && anyPlace.size() == 2);

        // clearing empties the choices and the price range
        filter.findViewById(R.id.tvClearFilter).performClick();
        filter.findViewById(R.id.ivClear).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("", ((TextView) row(features, 0).findViewById(R.id.tvValue)).getText().toString());
        filter.findViewById(R.id.btnDone).performClick();
        Intent cleared = started(filter, FilterResultActivity.class);
        assertEquals("[]", cleared.getStringExtra("featuresList"));
        assertFalse(cleared.hasExtra("minPrice") || cleared.hasExtra("maxPrice"));
    }

    @Test
    public void searchByNameListsOnlyMatchingAdvertsWithOrWithoutCategory() {
        // The name search ignores case: every listed name contains toyota once lowercased, and all
        // three in the stored country appear.
        List<String> toyotas = names(open(FilterResultActivity.class, new Intent().putExtra("name", "toyota"))
                .findViewById(R.id.rvAdverts));
        assertTrue(toyotas.toString(), toyotas.containsAll(Arrays.asList("Toyota Camry 2018", "Toyota Corolla 2017", "Toyota Prius 2019")));
        for (String name : toyotas) assertTrue(name, name.toLowerCase().contains("toyota"));
        assertFalse(toyotas.contains("Toyota Hilux 2019")); // another country

        // With a name and a category together, only the 2019 advert in category 112 is listed.
        FilterResultActivity nissan = open(FilterResultActivity.class, new Intent().putExtra("name", "2019").putExtra("categoryId", 112));
        assertEquals(Arrays.asList("Nissan Patrol 2019"), names(nissan.findViewById(R.id.rvAdverts)));
        FilterResultActivity none = open(FilterResultActivity.class, new Intent().putExtra("name", "no such thing"));
        assertEquals(new ArrayList<String>(), names(none.findViewById(R.id.rvAdverts))); // the banners row only
    }

    @Test
    public void sellersAdvertsShowUnderTheSellersName() {
        AdvertsForUserActivity seller = open(AdvertsForUserActivity.class,
                new Intent().putExtra("id", 7).putExtra("name", "Smart Electronics"));
        // The title comes from the name extra, and the list holds only this seller's adverts, so
        // the camera from the adverts list is absent.
        assertEquals("Smart Electronics", ((TextView) seller.findViewById(R.id.tvTitle)).getText().toString());
        List<String> names = names(seller.findViewById(R.id.rvAdverts));
        assertTrue(names.toString(), names.containsAll(Arrays.asList("iPhone 14 Pro 256GB", "Samsung Galaxy S23",
                "MacBook Air M2", "Samsung 55 inch 4K TV", "Part-time shop assistant", "Casio G-Shock watch")));
        assertFalse(names.contains("Canon EOS 250D"));
    }
}
