/*
 * Builds the home screen: a slider with a row of page dots, four horizontal category rows and two
 * horizontal latest-item rows, all from one inflated layout. onCreateView inflates the layout and
 * then calls bind, init and onClicks in that order, because init configures the views that bind
 * looks up. The slider's page listener redraws the dots whenever a new page is selected. The
 * category and latest click callbacks open other activities or a bottom sheet.
 */
package com.garvavia.yoursale.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.CategoriesHomeAdapter;
import com.garvavia.yoursale.adapters.LatestHomeAdapter;
import com.garvavia.yoursale.adapters.SlidingAdapter;
import com.garvavia.yoursale.dialogs.BottomFilterFragment;
import com.garvavia.yoursale.interfaces.OnCategoryOrAllClicked;
import com.garvavia.yoursale.interfaces.OnLatestClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.models.ObjAdvModel;
import com.garvavia.yoursale.views.AdvertsListActivity;
import com.garvavia.yoursale.views.SeeAllCategoryActivity;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements OnCategoryOrAllClicked, OnLatestClicked {

    /**
     * Inflated layout, kept as a field so bind can look up child views after onCreateView has
     * inflated it.
     */
    private View rootView;
    private LinearLayout dotsLayout;

    ViewPager vpSlider;

    /**
     * The four category rows share the one categoriesHomeAdapter field, and the two latest rows
     * share latestHomeAdapter, so each group is given the same adapter reference.
     */
    RecyclerView rvCategoriesHome
            ,rvCategoriesHome2
            ,rvCategoriesHome3
            ,rvCategoriesHome4
            ,rvLatestHome
            ,rvLatestHome2;

    CategoriesHomeAdapter categoriesHomeAdapter;
    LatestHomeAdapter latestHomeAdapter;
    SlidingAdapter myViewPagerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_main,container,false);

        bind();
        init();
        onClicks();

        return rootView;
    }

    private void bind()
    {
        vpSlider = rootView.findViewById(R.id.vpSlider);
        dotsLayout = rootView.findViewById(R.id.layoutDots);

        rvCategoriesHome = rootView.findViewById(R.id.rvCategoriesHome);
        rvCategoriesHome2 = rootView.findViewById(R.id.rvCategoriesHome2);
        rvCategoriesHome3 = rootView.findViewById(R.id.rvCategoriesHome3);
        rvCategoriesHome4 = rootView.findViewById(R.id.rvCategoriesHome4);

        rvLatestHome = rootView.findViewById(R.id.rvLatestHome);
        rvLatestHome2 = rootView.findViewById(R.id.rvLatestHome2);
    }

    private void init()
    {
        List<String> test = new ArrayList<>();
        test.add("a");
        test.add("a");
        test.add("a");
        test.add("a");
        test.add("a");
        test.add("a");
        test.add("a");

        // Each row gets its own LinearLayoutManager: a layout manager can serve only one
        // RecyclerView, so it cannot be shared the way the adapter fields are.
        rvCategoriesHome.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvCategoriesHome.setAdapter(categoriesHomeAdapter);

        rvCategoriesHome2.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvCategoriesHome2.setAdapter(categoriesHomeAdapter);

        rvCategoriesHome3.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvCategoriesHome3.setAdapter(categoriesHomeAdapter);

        rvCategoriesHome4.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvCategoriesHome4.setAdapter(categoriesHomeAdapter);

        rvLatestHome.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvLatestHome.setAdapter(latestHomeAdapter);

        rvLatestHome2.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvLatestHome2.setAdapter(latestHomeAdapter);

        // The dots are drawn for page 0 before the adapter is attached, so the first page starts
        // with its dot highlighted.
        myViewPagerAdapter = new SlidingAdapter(getContext(),null);
        addBottomDots(0);
        vpSlider.setAdapter(myViewPagerAdapter);
        vpSlider.addOnPageChangeListener(viewPagerPageChangeListener);
    }

    private void onClicks()
    {

    }

    /**
     * Rebuilds the dot row on each call: it removes all children, adds three new TextViews in the
     * inactive colour, then recolours the one at currentPage. currentPage must be 0, 1 or 2
     * because it indexes the fixed three-element array. For example, onPageSelected(1) leaves dots
     * 0 and 2 inactive and colours dot 1 active.
     */
    private void addBottomDots(int currentPage) {
        TextView[] dots = new TextView[3];

        int colorsActive = getResources().getColor(R.color.colorActiveDot);
        int colorsInactive = getResources().getColor(R.color.colorInactiveDot);

        // Clearing first keeps the row at three dots; without it, each page change would append
        // three more.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getContext());
            dots[i].setText(Html.fromHtml("&#8226"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive);
    }

    /**
     * Created at field initialization, so it already exists when init registers it. Only
     * onPageSelected acts; scroll progress and state changes are ignored, so the dots change when
     * ViewPager reports a newly selected page, not while the user drags.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onCategoryClicked(int categoryId, boolean hasChildren) {
        AppLogger.log("onCategoryClicked",""+categoryId);
        // The category id is only logged. The started activity receives no extras.
        startActivity(new Intent(getActivity(), AdvertsListActivity.class));
    }

    /**
     * The position is only logged, and SeeAllCategoryActivity is started with a bare intent.
     */
    @Override
    public void onAllClicked(int position) {
        AppLogger.log("onAllClicked",""+position);
        startActivity(new Intent(getActivity(), SeeAllCategoryActivity.class));
    }

    @Override
    public void latestClicked(ObjAdvModel objAdvModel) {

        // The bottom sheet is created without arguments, so the clicked objAdvModel is not passed
        // to it.
        BottomFilterFragment bottomFilterFragment = new BottomFilterFragment();
        bottomFilterFragment.show(getFragmentManager(),bottomFilterFragment.getTag());
    }
}
