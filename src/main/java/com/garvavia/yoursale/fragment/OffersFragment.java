/*
 * Shows offers in a three-column grid with a horizontal strip of offer categories above it, and
 * loads the offers page by page from Repository.getOffers as the grid scrolls. onCreateView builds
 * the category strip and starts its fetch, sets up the grid, and then requests page 1. The endless
 * scroll listener requests later pages, gated by canLoadMore. Choosing a different category swaps
 * in a fresh offersList and adapter and starts again from page 1. Every offers callback returns
 * early if its list is no longer the current one, and otherwise applies its result on the UI
 * thread, where it removes the loading footer and sets the screen state through
 * Common.controlViewsFrament.
 */
package com.garvavia.yoursale.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.OffersAdapter;
import com.garvavia.yoursale.adapters.OffersCategoriesAdapter;
import com.garvavia.yoursale.customViews.EndlessRecyclerViewScrollListener;
import com.garvavia.yoursale.dialogs.BottomOfferDetailsFragment;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.interfaces.OnOffersCategoriesClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.OffersCategoryModel;
import com.garvavia.yoursale.models.OffersModel;
import com.garvavia.yoursale.models.server.PaginationResponse;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class OffersFragment extends Fragment implements OnOffersCategoriesClicked, OnItemClicked {

    private View rootView;
    RecyclerView rvOffers, rvOffersCategories;
    ImageView ivBack;

    /**
     * Filled in place by getCategoryList's success callback. The category adapter holds this same
     * instance, so it is appended to and never replaced.
     */
    private List<OffersCategoryModel> categoryList =new ArrayList<>();
    /**
     * Replaced by bind on each category switch. paginationService compares against the identity of
     * this list to drop answers for an older category, and the adapter created in init wraps
     * whichever list is current.
     */
    private List<OffersModel> offersList =new ArrayList<>();
    /**
     * -1 means no category filter, and paginationService then sends null as the category. Any
     * other value is sent as its decimal string; for example, 7 is sent as "7".
     */
    private int categoryId =-1;
    OffersAdapter offersAdapter;
    OffersCategoriesAdapter offersCategoriesAdapter;
    /**
     * A new listener is built by each call to init.
     */
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Guards the endless scroll. It is cleared when a later page is requested and set again by its
     * answer. After a failed page it is true again, so the next scroll asks for that page again.
     */
    private boolean canLoadMore=true;
    private PrefManger prefManger;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_offers,container,false);
        // Created before any request, because an unauthenticated answer for page 1 calls
        // prefManger.unAuthorize.
        prefManger=new PrefManger(getContext());
        // bind must come before getCategoryList and init, which use the views it finds. init must
        // come before paginationService(1), which calls addLoadingFooter on the adapter that init
        // creates.
        bind();
        getCategoryList();
        init();
        onClicks();

        paginationService(1);

        return rootView;
    }

    /**
     * Requests one page of offers for the current categoryId and applies the answer. For page 1,
     * an unauthenticated answer signs out through prefManger, a network error shows state 2, and
     * client, server and unexpected errors show state 3. For any later page, each failure only
     * shows a short error toast and keeps the items already loaded.
     */
    private void paginationService(int page)
    {
        // Puts the screen into state 0 before the request, the same state a non-empty success ends
        // in.
        Common.controlViewsFrament(rootView,0);
        // The footer shows while the request is in flight. Every answer removes it.
        offersAdapter.addLoadingFooter();

        String categoryStr = categoryId ==-1 ? null : String.valueOf(categoryId);
        // An answer for a list that a category switch has since replaced is ignored.
        List<OffersModel> requestedList = offersList;
        // Each callback hands its work to the UI thread with runOnUiThread before it touches
        // views, offersList or canLoadMore.
        Repository.getOffers(categoryStr,page)
                .enqueue(
                        new ServerHandler.MyCallback<PaginationResponse<List<OffersModel>>>()
                        {
                            @Override
                            public void success(Response<PaginationResponse<List<OffersModel>>> response)
                            {
                                // getActivity() returns null once the fragment is detached, and
                                // the early return then skips all view work. The list check drops
                                // a page that belongs to a category the user has since left.
                                if (getActivity() == null || requestedList != offersList) return;
                                getActivity().runOnUiThread(() -> {
                                    offersAdapter.removeLoadingFooter();
                                    // Emptiness is tested after the append. An empty first page
                                    // therefore shows state 1, while an empty later page leaves
                                    // the loaded items on state 0.
                                    offersList.addAll(response.body().getData());

                                    //controlFragmentViews
                                    if (offersList.size()==0)
                                        Common.controlViewsFrament(rootView,1);
                                    else {
                                        // Stays true while the current page differs from the last
                                        // page: page 2 of 5 gives true and page 5 of 5 gives
                                        // false, which stops further scroll loads.
                                        canLoadMore = response.body().getPagnation().getCurrentPage() != response.body().getPagnation().getLastPage();
                                        Common.controlViewsFrament(rootView,0);
                                    }

                                    // Redraws the whole grid after both the footer removal and the
                                    // append.
                                    offersAdapter.notifyDataSetChanged();
                                });
                            }

                            @Override
                            public void unauthenticated(Response<?> response)
                            {
                                if (getActivity() == null || requestedList != offersList) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        offersAdapter.removeLoadingFooter();
                                        canLoadMore = true;
                                        // A rejected first page signs the user out; a rejected
                                        // later page keeps the loaded items and only shows a
                                        // toast.
                                        if (page==1)
                                            prefManger.unAuthorize(getActivity());
                                        else
                                            Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void clientError(Response<?> response)
                            {
                                if (getActivity() == null || requestedList != offersList) return;
                                getActivity().runOnUiThread(()->{
                                    offersAdapter.removeLoadingFooter();
                                    canLoadMore = true;
                                    if (page==1)
                                        Common.controlViewsFrament(rootView,3);
                                    else
                                        Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void serverError(Response<?> response)
                            {
                                if (getActivity() == null || requestedList != offersList) return;
                                getActivity().runOnUiThread(()->{
                                    offersAdapter.removeLoadingFooter();
                                    canLoadMore = true;
                                    if (page==1)
                                        Common.controlViewsFrament(rootView,3);
                                    else
                                        Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void networkError(IOException e)
                            {
                                if (getActivity() == null || requestedList != offersList) return;
                                getActivity().runOnUiThread(()->{
                                    offersAdapter.removeLoadingFooter();
                                    canLoadMore = true;
                                    if (page==1)
                                        Common.controlViewsFrament(rootView,2);
                                    else
                                        Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void unexpectedError(Throwable t)
                            {
                                if (getActivity() == null || requestedList != offersList) return;
                                getActivity().runOnUiThread(()->{
                                    offersAdapter.removeLoadingFooter();
                                    canLoadMore = true;
                                    if (page==1)
                                        Common.controlViewsFrament(rootView,3);
                                    else
                                        Toast.makeText(getContext(),R.string.error,Toast.LENGTH_SHORT).show();
                                });
                            }
                        }
                );
    }


    /**
     * Also resets offersList to a new empty list, and that is what makes a category switch start
     * clean: callbacks still pending compare against the old instance and are dropped, and the
     * next init builds its adapter over the new list.
     */
    private void bind(){
        offersList=new ArrayList<>();
        rvOffersCategories=rootView.findViewById(R.id.rvOffersCategories);
        rvOffers=rootView.findViewById(R.id.rvOffers);
        ivBack=rootView.findViewById(R.id.ivBack);
    }

    /**
     * Sets up grid paging: a three-column GridLayoutManager, an endless scroll listener bound to
     * that manager, and a new OffersAdapter over the current offersList. It runs again on every
     * category switch, so each switch gets a fresh listener and adapter.
     */
    private void init()
    {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),3);
        rvOffers.setLayoutManager(gridLayoutManager);

        scrollListener=new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                AppLogger.log("canLoadMore",page+"//"+totalItemsCount);

                // Page 1 is skipped here because onCreateView and onOfferCategoiesClicked request
                // it directly.
                if (canLoadMore)
                    if (page!=1)
                    {
                        // Cleared before the request, so further scroll callbacks do not load
                        // again until an answer sets it.
                        canLoadMore=false;
                        paginationService(page);
                    }
            }
        };

        rvOffers.addOnScrollListener(scrollListener);
        offersAdapter=new OffersAdapter(getContext(),offersList,OffersFragment.this);
        rvOffers.setAdapter(offersAdapter);

        // State 5 is set once setup is done; the paginationService call that follows moves the
        // screen to state 0 as its request starts.
        Common.controlViewsFrament(rootView,5);
    }

    /**
     * Attaches the category strip to categoryList and fetches the categories once. On success they
     * are appended and the strip is redrawn. Every failure callback is empty, so a failed fetch
     * leaves the strip empty.
     */
    private void  getCategoryList(){
        offersCategoriesAdapter=new OffersCategoriesAdapter(getContext(),categoryList,OffersFragment.this);
        rvOffersCategories.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));
        rvOffersCategories.setAdapter(offersCategoriesAdapter);

        Repository.getOffersCategories()
                .enqueue(
                        new ServerHandler.MyCallback<ServerResponse<List<OffersCategoryModel>>>()
                        {
                            @Override
                            public void success(Response<ServerResponse<List<OffersCategoryModel>>> response)
                            {
                                // Unlike the offers callbacks, there is no stale-list check, since
                                // categoryList is never replaced.
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        categoryList.addAll(response.body().getData());
                                        offersCategoriesAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void unauthenticated(Response<?> response)
                            {

                            }

                            @Override
                            public void clientError(Response<?> response)
                            {

                            }

                            @Override
                            public void serverError(Response<?> response)
                            {

                            }

                            @Override
                            public void networkError(IOException e)
                            {

                            }

                            @Override
                            public void unexpectedError(Throwable t)
                            {

                            }
                        }
                );
    }

    private void onClicks(){
        // Re-run on every category switch; setOnClickListener replaces the earlier listener, so
        // only one is active at a time.
        ivBack.setOnClickListener(view -> getActivity().onBackPressed());
    }

    /**
     * Clicking the category that is already selected does nothing. Otherwise the method stores the
     * new id and reruns bind, init and onClicks to get an empty list and a new adapter before it
     * requests page 1. The category strip and its data are kept.
     */
    @Override
    public void onOfferCategoiesClicked(int id_category) {
        if (id_category!=categoryId){
            categoryId =id_category;
            bind();
            init();
            onClicks();

            paginationService(1);
        }
    }

    @Override
    public void onItemClicked(int id) {
        // Opens the offer details bottom sheet and passes the clicked id as the int argument
        // offerId.
        BottomOfferDetailsFragment bottomOfferDetailsFragment=new BottomOfferDetailsFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("offerId",id);
        bottomOfferDetailsFragment.setArguments(bundle);
        bottomOfferDetailsFragment.show(getFragmentManager(),bottomOfferDetailsFragment.getTag());
    }
}
