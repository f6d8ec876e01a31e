/*
 * Builds the home screen: a search box, an auto-scrolling slider with dot indicators, and a list
 * of categories with advert blocks between them. onCreateView binds the views and requests the
 * home data once, and a successful reply goes to managingFirstPage. managingFirstPage stores
 * homeData, builds the list adapter in init and the slider adapter, then draws the dots. Slider
 * and advert taps open BottomFilterFragment with the item as JSON. Category taps arrive through
 * the OnHome callbacks and open SeeAllCategoryActivity or AdvertsListActivity, and a search submit
 * opens FilterResultActivity.
 */
package com.garvavia.yoursale.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.HomeAdapter;
import com.garvavia.yoursale.adapters.SlidingAdapterForHome;
import com.garvavia.yoursale.dialogs.BottomFilterFragment;
import com.garvavia.yoursale.interfaces.OnHome;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.CategoryModel;
import com.garvavia.yoursale.models.HomeModel;
import com.garvavia.yoursale.models.ObjAdvModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.garvavia.yoursale.views.AdvertsListActivity;
import com.garvavia.yoursale.views.FilterResultActivity;
import com.garvavia.yoursale.views.SeeAllCategoryActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class HomeFragment extends Fragment implements OnHome {
    private View rootView;
    EditText etSearch;
    private boolean canLoadMore = true;
    private LinearLayout dotsLayout;
    AutoScrollViewPager vpSlider;
    /**
     * Null until the first successful reply; init, the slider click handler and the page listener
     * all read it, so none of them may run before managingFirstPage.
     */
    private HomeModel homeData;
    RecyclerView rvHome;
    HomeAdapter homeAdapter;
    PrefManger prefManger;
    SlidingAdapterForHome myViewPagerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // controlViewsFrament gets 5 here before loading, 0 after a success, 2 on network errors
        // and 3 on any other failure.
        Common.controlViewsFrament(rootView, 5);
        prefManger = new PrefManger(getContext());

        bind();
        onClicks();
        paginationService();
        return rootView;
    }

    private void paginationService() {


        Repository.getHome().enqueue(new ServerHandler.MyCallback<ServerResponse<HomeModel>>() {
            @Override
            public void success(Response<ServerResponse<HomeModel>> response) {
                if (getActivity() == null) return;
                // The reply's data goes straight to managingFirstPage on the UI thread.
                getActivity().runOnUiThread(() -> managingFirstPage(response.body().getData()));



            }

            @Override
            public void unauthenticated(Response<?> response) {
                if (getActivity() == null) return;
                // Unauthenticated, client, server and unexpected errors all switch the view with
                // the same value 3.
                getActivity().runOnUiThread(() -> Common.controlViewsFrament(rootView, 3));


            }

            @Override
            public void clientError(Response<?> response) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> Common.controlViewsFrament(rootView, 3));


            }

            @Override
            public void serverError(Response<?> response) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> Common.controlViewsFrament(rootView, 3));

            }

            @Override
            public void networkError(IOException e) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> Common.controlViewsFrament(rootView, 2));

            }

            @Override
            public void unexpectedError(Throwable t) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {
                    AppLogger.log("unexpectedError", "-->" + t.getMessage());
                    Common.controlViewsFrament(rootView, 3);
                });
            }
        });

    }

    private void bind() {
        vpSlider = rootView.findViewById(R.id.vpSlider);
        dotsLayout = rootView.findViewById(R.id.layoutDots);
        etSearch = rootView.findViewById(R.id.etSearch);
        rvHome = rootView.findViewById(R.id.rvHome);
    }



    /**
     * Runs only after homeData is set; it rebuilds the layout manager, the merged list and the
     * adapter on every call.
     */
    private void init() {
        // init adapter
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvHome.setLayoutManager(linearLayoutManager);


        List<ObjAdvModel> listAdv = homeData.getAdv();
        List<CategoryModel> categoryModelList = new ArrayList<>();
        int j = 0;
        // after every second category, insert a block of up to 4 adverts
        for (int i = 0; i < homeData.getCategory().size(); i++) {
            if (i % 2 == 0 && i!=0) {

                AppLogger.log("Texring","i == "+i+" and it`s true");

                // Block j covers adverts j*4 up to j*4+4. With 5 categories and 6 adverts the list
                // becomes C0, C1, [A0-A3], C2, C3, [A4-A5], C4.
                int startPosition = j * 4;
                int endPosition = startPosition + 4;
                try {
                    // Clamping keeps a short last block: block 1 with 6 adverts ends at 6, not 8.
                    endPosition = Math.min(endPosition, listAdv.size());

                    AppLogger.log("Min Position","-->"+endPosition);
                    // subList is a view backed by listAdv. When the adverts are used up exactly,
                    // start equals size and the block is empty but still added; when start is past
                    // the size, subList throws.
                    List<ObjAdvModel> subListAdv = listAdv.subList(startPosition, endPosition);

                    // The advert block is wrapped in a CategoryModel built with -1 and goes before
                    // the category at i.
                    categoryModelList.add(new CategoryModel(-1, subListAdv));

                    j++;
                    categoryModelList.add(homeData.getCategory().get(i));
                } catch (Exception ex) {
                    AppLogger.log("Ex", "-->" + ex.getMessage());
                    categoryModelList.add(homeData.getCategory().get(i));
                }

            } else {
                categoryModelList.add(homeData.getCategory().get(i));
            }

        }



        // The screen width in pixels is handed to HomeAdapter along with this fragment as its
        // OnHome listener.
        int width = getScreenWidth(getActivity());
        homeAdapter = new HomeAdapter(getContext(), categoryModelList, width, this);
        rvHome.setAdapter(homeAdapter);
    }


    /**
     * homeData must be set before init(), which reads it. Each call builds a new adapter for the
     * list and the slider.
     */
    private void managingFirstPage(HomeModel homeModel) {

        homeData = homeModel;
        init();
        homeAdapter.notifyDataSetChanged();
        // A slider tap serialises that slider entry with Gson into the model argument of a new
        // BottomFilterFragment.
        myViewPagerAdapter = new SlidingAdapterForHome(getContext(), homeData.getSlider(), new OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                BottomFilterFragment fragment = new BottomFilterFragment();
                Bundle bundle = new Bundle();
                bundle.putString("model", new Gson().toJson(homeData.getSlider().get(position)));
                fragment.setArguments(bundle);
                fragment.show(getFragmentManager(), fragment.getTag());
            }
        });

        // Dots are drawn for page 0 before the pager gets its adapter, so the first page is marked
        // active from the start.
        addBottomDots(0, homeData.getSlider().size());
        vpSlider.setAdapter(myViewPagerAdapter);
        vpSlider.addOnPageChangeListener(viewPagerPageChangeListener);
        Common.controlViewsFrament(rootView, 0);

        // The slider advances every 5000 ms once auto scroll starts.
        vpSlider.setInterval(5000);
        vpSlider.startAutoScroll();
    }

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(final int position) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> addBottomDots(position, homeData.getSlider().size()));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Rebuilds every dot on each call: one bullet TextView per page, all inactive, then the
     * current one active. For 3 pages and page 1 the second of three dots is coloured; currentPage
     * must be below totalPages.
     */
    private void addBottomDots(int currentPage, int totalPages) {
        TextView[] dots = new TextView[totalPages];

        int activeColor = getResources().getColor(R.color.colorActiveDot);
        int inactiveColor = getResources().getColor(R.color.colorInactiveDot);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getContext());
            dots[i].setText(Html.fromHtml("&#8226"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(inactiveColor);
            dotsLayout.addView(dots[i]);
        }

        // With no slider pages the array is empty, and this check keeps dots[currentPage] from
        // being read.
        if (dots.length > 0)
            dots[currentPage].setTextColor(activeColor);
    }

    private void onClicks() {
        // Only the search action with non-empty text opens FilterResultActivity, passing the text
        // as name; returning true consumes the action, and false leaves other keys or empty text
        // to the default handling.
        etSearch.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !etSearch.getText().toString().isEmpty()) {
                Intent intent = new Intent(getActivity(), FilterResultActivity.class);
                intent.putExtra("name", etSearch.getText().toString());
                startActivity(intent);
                return true;
            }
            return false;
        });
    }

    @Override
    public void onSeeAllCategoryClicked(int position) {
        // The strip's see-all cell hands its row's category id: all of that category's children.
        onSubCategoryClicked(position, position, true);
    }

    @Override
    public void onAdsClicked(ObjAdvModel objAdvModel) {
        BottomFilterFragment fragment = new BottomFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("model", new Gson().toJson(objAdvModel));
        fragment.setArguments(bundle);
        fragment.show(getFragmentManager(), fragment.getTag());
    }

    /**
     * Categories with children open SeeAllCategoryActivity and the rest open AdvertsListActivity.
     * Both receive the tapped sub-category's id as categoryId.
     */
    @Override
    public void onSubCategoryClicked(int categoryId, int subCategoryId, boolean hasChild) {

        if (hasChild) {
            // categoryId and parentId both get subCategoryId.
            Intent intent = new Intent(getActivity(), SeeAllCategoryActivity.class);
            intent.putExtra("categoryId", subCategoryId);
            intent.putExtra("parentId", subCategoryId);
            intent.putExtra("fromOut", 1);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), AdvertsListActivity.class);
            intent.putExtra("categoryId", subCategoryId);
            startActivity(intent);
        }
    }

    /**
     * Reads the default display's size through the WindowManager and returns its width in pixels;
     * activity must be non-null, which holds when init runs from a success callback that has
     * already checked getActivity.
     */
    public int getScreenWidth(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

}
