/*
 * Opens the Home tab inside MainActivity under Robolectric. It checks the slider and its dots, the
 * category list with ads strips placed between categories, the ad sheet with its view and like
 * counts, navigation from category cells, and search. Each test builds a fresh MainActivity
 * through openHome, which keeps it in main so that sheet and started-intent checks can reach its
 * fragment manager. Counts such as views and likes are read from the backend through Repository
 * before and after a tap and compared relative to that, not to fixed numbers. setUp stores country
 * 1 before every test, because the home answer depends on the stored country.
 */
package com.garvavia.yoursale;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavia.yoursale.dialogs.BottomFilterFragment;
import com.garvavia.yoursale.models.HomeModel;
import com.garvavia.yoursale.models.ObjAdvModel;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.views.AdvertsListActivity;
import com.garvavia.yoursale.views.FilterResultActivity;
import com.garvavia.yoursale.views.MainActivity;
import com.garvavia.yoursale.views.SeeAllCategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab as MainActivity hosts it, against the stand-in backend (mutates home objects 1 and 7 only). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Set by openHome and replaced on each call, so sheet and intent checks use the latest
     * MainActivity; openHome must run before them.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.setupHost();
        // Country 1 fixes which slider and categories the backend returns, so counts such as four
        // slides stay repeatable.
        App.getPrefManger().setCountryId(1);
    }

    /** Builds MainActivity (Home is its first tab) and waits until the home answer is shown. */
    private View openHome() {
        // After setup the first tab's fragment is attached to mainContainer. The wait on
        // viewLoading then covers both a successful and an error answer.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView();
        TestSupport.waitFor(() -> root.findViewById(R.id.viewLoading).getVisibility() != View.VISIBLE);
        return root;
    }

    private static RecyclerView.ViewHolder row(View root, int position) {
        RecyclerView rvHome = root.findViewById(R.id.rvHome);
        // RecyclerView binds holders only near the visible range. Scrolling first and waiting
        // until a holder exists lets positions off screen, such as 7, be read.
        rvHome.scrollToPosition(position);
        TestSupport.waitFor(() -> rvHome.findViewHolderForAdapterPosition(position) != null);
        return rvHome.findViewHolderForAdapterPosition(position);
    }

    private static RecyclerView strip(View root, int position, int id) {
        RecyclerView strip = row(root, position).itemView.findViewById(id);
        // Waits until the nested strip has laid out at least two children, so its own adapter has
        // bound data before cells are clicked or counted.
        TestSupport.waitFor(() -> strip.getChildCount() > 1);
        return strip;
    }

    private static int dotColor(View root, int i) {
        // Each dot is a TextView in layoutDots, and its text colour is what tells the active page
        // from the others.
        return ((TextView) ((LinearLayout) root.findViewById(R.id.layoutDots)).getChildAt(i)).getCurrentTextColor();
    }

    private static HomeModel home() {
        return TestSupport.answer(Repository.getHome()).getData();
    }

    /** The home object with this id as the backend now has it. */
    private static ObjAdvModel object(int id) {
        HomeModel home = home();
        // A fresh home answer is fetched on every call, so view and like counts are current.
        // Slider entries are searched before ads, and the first object with the id is returned.
        List<ObjAdvModel> all = new ArrayList<>(home.getSlider());
        all.addAll(home.getAdv());
        for (ObjAdvModel o : all) if (o.getId() == id) return o;
        throw new AssertionError("no home object " + id);
    }

    private BottomFilterFragment sheet() {
        // Idling the main looper runs pending fragment transactions, so a sheet requested by the
        // last click is in the manager before the search.
        shadowOf(getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only a sheet whose dialog is showing matches, so an earlier sheet that was closed is
            // not returned.
            if (f instanceof BottomFilterFragment && ((BottomFilterFragment) f).getDialog().isShowing()) return (BottomFilterFragment) f;
        }
        throw new AssertionError("no ad sheet showing");
    }

    private static String text(BottomFilterFragment sheet, int id) {
        return ((TextView) sheet.getDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsSliderWithDotsCategoriesWithChildrenAndAnAdsRowAfterEverySecondCategory() {
        View root = openHome();
        assertTrue(root.findViewById(R.id.viewContainer).isShown());
        ViewPager slider = root.findViewById(R.id.vpSlider);
        // Country 1 has four slides, and one dot is built for each slide.
        assertEquals(4, slider.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) root.findViewById(R.id.layoutDots)).getChildCount());
        int active = main.getResources().getColor(R.color.colorActiveDot);
        int inactive = main.getResources().getColor(R.color.colorInactiveDot);
        assertEquals(active, dotColor(root, 0));
        assertEquals(inactive, dotColor(root, 1));
        // Advancing the clock five seconds lets the slider's timer move to page 1, which swaps
        // which dot has the active colour.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, slider.getCurrentItem());
        assertEquals(inactive, dotColor(root, 0));
        assertEquals(active, dotColor(root, 1));

        // 6 categories and 8 home ads: c0, c1, [a0-a3], c2, c3, [a4-a7], c4, c5
        RecyclerView rvHome = root.findViewById(R.id.rvHome);
        // There is one row per category plus one ads row of four ads after every second category:
        // 6 categories and 8 ads give 6 + 2 = 8 rows. The ads rows sit at positions 2 and 5, so c2
        // is at 3 and c5 at 7.
        assertEquals(8, rvHome.getAdapter().getItemCount());
        List<String> first = TestSupport.texts(row(root, 0).itemView);
        assertEquals("Vehicles", first.get(0));
        assertTrue(first.toString(), first.containsAll(Arrays.asList("Cars", "Motorcycles")));
        assertEquals("Real Estate", TestSupport.texts(row(root, 1).itemView).get(0));
        for (int ads : new int[]{2, 5}) {
            // Positions 2 and 5 are the two ads rows, and each shows four ads.
            assertEquals(4, strip(root, ads, R.id.rvLatestHome).getAdapter().getItemCount());
        }
        assertEquals("Electronics", TestSupport.texts(row(root, 3).itemView).get(0));
        assertEquals("Fashion", TestSupport.texts(row(root, 7).itemView).get(0));

        // another stored country gets its own slider
        App.getPrefManger().setCountryId(2);
        // openHome builds a new MainActivity, which now reads country 2 and shows a single-slide
        // slider.
        root = openHome();
        assertEquals(1, ((ViewPager) root.findViewById(R.id.vpSlider)).getAdapter().getCount());
    }

    @Test
    public void homeAnswerAfterMainWasClosedIsDropped() {
        // The activity is taken through pause, stop and destroy inside the lambda given to
        // answerAfter, along with the "home" request name.
        TestSupport.answerAfter("home", () -> Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy());
    }

    @Test
    public void errorAnswerShowsTheErrorState() {
        App.getPrefManger().setCountryId(999); // the backend answers 404 for a country it does not have
        View root = openHome();
        // On an error answer, the error view is shown and the content container is hidden.
        assertTrue(root.findViewById(R.id.viewError).isShown());
        assertFalse(root.findViewById(R.id.viewContainer).isShown());
    }

    @Test
    public void slideAndAdOpenTheSheetThatCountsAViewAndSavesALike() {
        ObjAdvModel slide = object(1);
        // The view count is read before Home opens, because opening the sheet adds one view on the
        // backend.
        int views = slide.getView();
        View root = openHome();
        ViewPager slider = root.findViewById(R.id.vpSlider);
        // Tapping the first slide's image opens the ad sheet for home object 1.
        slider.getChildAt(0).findViewById(R.id.ivImage).performClick();
        BottomFilterFragment sheet = sheet();
        assertEquals(slide.getLikes() + " Likes", text(sheet, R.id.tvLikeCount));
        assertEquals(views + " Views", text(sheet, R.id.tvViewsCount));
        // The view is counted by a request that completes later. The looper is idled up to 100
        // times while the backend still shows the old count, and the assert that follows fails if
        // the count never rose.
        for (int i = 0; i < 100 && object(1).getView() != views + 1; i++) shadowOf(getMainLooper()).idle();
        assertEquals(views + 1, object(1).getView());

        // a guest is asked to log in; the sheet closes on its close button
        sheet.getDialog().findViewById(R.id.viewLike).performClick();
        // With no user signed in, a tap on like shows the login_first toast instead of sending a
        // like.
        assertEquals(main.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        sheet.getDialog().findViewById(R.id.ivClose).performClick();
        shadowOf(getMainLooper()).idle();
        // isAdded being false after idling shows that the close button removed the fragment, not
        // just its dialog.
        assertFalse(sheet.isAdded());

        // the second ad of the first ads row is home object 7
        int likes = object(7).getLikes();
        // Signs in without reopening Home; the like sent from the ads sheet below then succeeds.
        TestSupport.signIn("55550001");
        strip(root, 2, R.id.rvLatestHome).getChildAt(1).performClick();
        BottomFilterFragment adSheet = sheet();
        assertEquals(likes + " Likes", text(adSheet, R.id.tvLikeCount));
        adSheet.getDialog().findViewById(R.id.viewLike).performClick();
        // The sheet updates its text only after the server answers, for example from 3 Likes to 4
        // Likes. The backend is then checked to hold the same count.
        TestSupport.waitFor(() -> text(adSheet, R.id.tvLikeCount).equals((likes + 1) + " Likes"));
        assertEquals(likes + 1, object(7).getLikes());
    }

    @Test
    public void childCategoryOpensItsSubCategoriesOrItsAdverts() {
        View root = openHome();
        // In the Vehicles strip, Cars (id 11) opens SeeAllCategoryActivity with itself as both
        // category and parent and fromOut set to 1. Motorcycles (id 12) opens its
        // AdvertsListActivity directly.
        RecyclerView vehicles = strip(root, 0, R.id.rvCategoriesHome);
        vehicles.getChildAt(0).performClick();
        Intent cars = shadowOf(main).getNextStartedActivity();
        assertEquals(SeeAllCategoryActivity.class.getName(), cars.getComponent().getClassName());
        assertEquals(11, cars.getIntExtra("categoryId", -1));
        assertEquals(11, cars.getIntExtra("parentId", -1));
        assertEquals(1, cars.getIntExtra("fromOut", 0));
        vehicles.getChildAt(1).performClick();
        Intent motorcycles = shadowOf(main).getNextStartedActivity();
        assertEquals(AdvertsListActivity.class.getName(), motorcycles.getComponent().getClassName());
        assertEquals(12, motorcycles.getIntExtra("categoryId", -1));
    }

    @Test
    public void categoryStripEndsWithATappableSeeAllCell() {
        RecyclerView vehicles = strip(openHome(), 0, R.id.rvCategoriesHome);
        // The strip's last adapter position is the see-all cell, which follows the child
        // categories.
        int last = vehicles.getAdapter().getItemCount() - 1;
        vehicles.scrollToPosition(last);
        TestSupport.waitFor(() -> vehicles.findViewHolderForAdapterPosition(last) != null);
        View seeAll = vehicles.findViewHolderForAdapterPosition(last).itemView;
        assertEquals(Arrays.asList(main.getString(R.string.see_all)), TestSupport.texts(seeAll));
        // performClick returns true only if a click listener ran on the cell.
        assertTrue(seeAll.performClick());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SeeAllCategoryActivity.class.getName(), opened.getComponent().getClassName());
        // See all opens the parent category, id 1, rather than one of its children.
        assertEquals(1, opened.getIntExtra("categoryId", -1));
    }

    @Test
    public void searchOpensResultsForTheTypedNameOnly() {
        View root = openHome();
        EditText etSearch = root.findViewById(R.id.etSearch);
        // A search action on an empty field starts nothing. After text is typed, the same action
        // passes that text as the name extra.
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(main).getNextStartedActivity());
        etSearch.setText("Toyota");
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Toyota", search.getStringExtra("name"));
    }
}
