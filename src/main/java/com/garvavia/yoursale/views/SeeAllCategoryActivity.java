/*
 * Shows the sub-categories of one category in a three-column grid that loads from the server page
 * by page. Horizontal rows of companies, banners and adverts are filled once from the first page.
 * onCreate reads the extras, binds the views, builds adapters over the lists held in fields, and
 * only then requests page 1. Later pages come from the grid's scroll listener while canLoadMore
 * holds. The adapters keep references to these lists, so each response appends to them and then
 * notifies. Tapping a category opens either another instance of this screen or the adverts list,
 * and a search opens the filter results for the current category.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.CategoriesAllAdapter;
import com.garvavia.yoursale.adapters.CompaniesAdapter;
import com.garvavia.yoursale.adapters.LatestHomeAdapter;
import com.garvavia.yoursale.adapters.LatestWithNameAdapter;
import com.garvavia.yoursale.customViews.EndlessRecyclerViewScrollListener;
import com.garvavia.yoursale.dialogs.BottomFilterFragment;
import com.garvavia.yoursale.interfaces.OnItemClicked;
import com.garvavia.yoursale.interfaces.OnLatestClicked;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.CategoryModel;
import com.garvavia.yoursale.models.ComapnyModel;
import com.garvavia.yoursale.models.HomeOldModel;
import com.garvavia.yoursale.models.ObjAdvModel;
import com.garvavia.yoursale.models.SheetAdvModel;
import com.garvavia.yoursale.models.server.PaginationResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Acts as the click handler for the category grid; the companies, banners and adverts rows each
 * get their own anonymous handler in init.
 */
public class SeeAllCategoryActivity extends AppCompatActivity implements OnItemClicked {

    RecyclerView rvCategoriesHome, rvCompanies, rvObjectAdverts, rvLatestWithName;
    CategoriesAllAdapter categoriesAllAdapter;
    CompaniesAdapter companiesAdapter;
    LatestWithNameAdapter latestWithNameAdapter;
    /**
     * Backing list of categoriesAllAdapter. Pages are appended in arrival order and never cleared,
     * so a grid position is the same index that onItemClicked reads.
     */
    private List<CategoryModel> list = new ArrayList<>();
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Gate for the scroll listener. It is set false as each later page is requested, then set from
     * the server's pagination on success, and set back to true after any failure so the next
     * scroll can retry.
     */
    private boolean canLoadMore = true;
    /**
     * Read from the intent, with -1 as the default for both ids and 0 for fromOut; parentId is
     * forwarded unchanged to child screens.
     */
    private int parentId, categoryId, fromOut;
    ImageView ivBack;
    View viewCompanies;
    EditText etSearch;
    private PrefManger prefManger;
    private List<ComapnyModel> companiesList = new ArrayList<>();
    /**
     * Created in bind rather than here, so bind must run before init hands this list to the
     * adverts adapter.
     */
    private List<SheetAdvModel> advertsList;
    private List<ObjAdvModel> bannersList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever Common.setLocale applies is
        // in place before the layout is inflated.
        Common.setLocale(SeeAllCategoryActivity.this, new PrefManger(SeeAllCategoryActivity.this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all_category);
        categoryId = getIntent().getIntExtra("categoryId", -1);
        parentId = getIntent().getIntExtra("parentId", -1);
        fromOut = getIntent().getIntExtra("fromOut", 0);
        prefManger = new PrefManger(SeeAllCategoryActivity.this);
        bind();
        init();
        onClicks();
        // Must follow init, because the request starts by adding a footer to categoriesAllAdapter,
        // which init creates.
        paginationService(1);
        AppLogger.log( "categoryId-onCreate","--->"+categoryId);
    }

    /**
     * Fetches one page of sub-categories for categoryId. Page 1 also carries the side sections;
     * the scroll listener asks for the next page while canLoadMore holds.
     */
    private void paginationService(final int currentPage) {
        // The footer is shown before the request; every answer removes it once it arrives.
        categoriesAllAdapter.addLoadingFooter();
        Repository.getSubCategory(categoryId, currentPage).enqueue(new ServerHandler.MyCallback<PaginationResponse<HomeOldModel>>() {
            @Override
            public void success(Response<PaginationResponse<HomeOldModel>> response) {
                // List and adapter changes are posted to the main thread, where RecyclerView
                // expects them, whatever thread the callback arrives on.
                runOnUiThread(() -> {
                    if (currentPage == 1) {
                        categoriesAllAdapter.removeLoadingFooter();
                        // The side rows are filled before the categories are appended; both come
                        // from the same first-page payload.
                        managingFirstPage(response.body().getData());
                        list.addAll(response.body().getData().getCategory());
                        categoriesAllAdapter.notifyDataSetChanged();
                        // This becomes false once the server's current page equals its last page.
                        // For example, page 3 of 3 stops the paging, and after page 2 of 3 the
                        // listener may request page 3.
                        canLoadMore = response.body().getPagnation().getCurrentPage() != response.body().getPagnation().getLastPage();
                        if (list.size() == 0) {
                            Common.controlViews(SeeAllCategoryActivity.this, 0);
                        } else
                            Common.controlViews(SeeAllCategoryActivity.this, 0);
                    } else {
                        // Later pages only append categories; the side rows stay as page 1 left
                        // them.
                        categoriesAllAdapter.removeLoadingFooter();
                        list.addAll(response.body().getData().getCategory());
                        canLoadMore = response.body().getPagnation().getCurrentPage() != response.body().getPagnation().getLastPage();
                        categoriesAllAdapter.notifyDataSetChanged();
                    }
                });
            }

            // On page 1 a failure replaces the whole screen with state 3, which all non-network
            // failures share. On later pages only a toast appears and the rows already loaded stay.
            @Override
            public void unauthenticated(Response<?> response) {
                runOnUiThread(() -> {
                    categoriesAllAdapter.removeLoadingFooter();
                    // Reopening the gate on failure lets a later scroll past the end request
                    // again.
                    canLoadMore = true;
                    if (currentPage == 1) {
                        Common.controlViews(SeeAllCategoryActivity.this, 3);
                    } else
                        Toast.makeText(SeeAllCategoryActivity.this, R.string.error, Toast.LENGTH_SHORT).show();

                });

            }

            @Override
            public void clientError(Response<?> response) {
                runOnUiThread(() -> {
                    categoriesAllAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage == 1) {
                        Common.controlViews(SeeAllCategoryActivity.this, 3);
                    } else
                        Toast.makeText(SeeAllCategoryActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void serverError(Response<?> response) {
                runOnUiThread(() -> {
                    categoriesAllAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage == 1) {
                        Common.controlViews(SeeAllCategoryActivity.this, 3);
                    } else
                        Toast.makeText(SeeAllCategoryActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void networkError(IOException e) {
                runOnUiThread(() -> {
                    categoriesAllAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage == 1) {
                        // Network failures get state 2 and the offline message, unlike the generic
                        // error used by the other four callbacks.
                        Common.controlViews(SeeAllCategoryActivity.this, 2);
                    } else
                        Toast.makeText(SeeAllCategoryActivity.this, R.string.offline, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void unexpectedError(Throwable t) {
                runOnUiThread(() -> {
                    categoriesAllAdapter.removeLoadingFooter();
                    canLoadMore = true;
                    if (currentPage == 1) {
                        Common.controlViews(SeeAllCategoryActivity.this, 3);
                    } else
                        Toast.makeText(SeeAllCategoryActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Copies the first page's adverts, companies and banners into the lists the three horizontal
     * adapters share, then refreshes each adapter. It appends without clearing, and it is called
     * for page 1 only.
     */
    private void managingFirstPage(HomeOldModel homeModel) {
        advertsList.addAll(homeModel.getAdv());
        latestWithNameAdapter.notifyDataSetChanged();
        companiesList.addAll(homeModel.getComapny());
        bannersList.addAll(homeModel.getBanners());
        // The banners adapter is a local variable in init, so it is reached through its
        // RecyclerView.
        rvObjectAdverts.getAdapter().notifyDataSetChanged();
        AppLogger.log("size","-->"+bannersList.size());
        companiesAdapter.notifyDataSetChanged();
        // Only the companies section is hidden when it is empty; the banner and advert rows stay
        // visible with no items.
        if (companiesList.size()==0)
            viewCompanies.setVisibility(View.GONE);
    }

    /**
     * Looks up the views and creates advertsList; it has to run before init, which attaches
     * adapters to these views.
     */
    private void bind() {
        advertsList = new ArrayList<>();
        rvLatestWithName = findViewById(R.id.rvLatestWithName);
        rvCategoriesHome = findViewById(R.id.rvCategoriesHome);
        ivBack = findViewById(R.id.ivBack);
        viewCompanies = findViewById(R.id.viewCompanies);
        rvCompanies = findViewById(R.id.rvCompanies);
        etSearch = findViewById(R.id.etSearch);
        rvObjectAdverts = findViewById(R.id.rvObjectAdverts);
    }

    private void init() {
        rvCompanies.setLayoutManager(new LinearLayoutManager(SeeAllCategoryActivity.this, LinearLayoutManager.HORIZONTAL, false));
        companiesAdapter = new CompaniesAdapter(this, companiesList, new OnItemClicked() {
            @Override
            public void onItemClicked(int pos) {
                Intent intent = new Intent(SeeAllCategoryActivity.this, AdvertsForUserActivity.class);
                // Opens the tapped company's adverts, passing its user id as "id" and its username
                // as "name".
                intent.putExtra("id", companiesList.get(pos).getUserId());
                intent.putExtra("name", companiesList.get(pos).getUsername());
                startActivity(intent);
            }
        });
        rvCompanies.setAdapter(companiesAdapter);

        rvObjectAdverts.setLayoutManager(new LinearLayoutManager(SeeAllCategoryActivity.this, LinearLayoutManager.HORIZONTAL, false));
        LatestHomeAdapter latestHomeAdapter = new LatestHomeAdapter(SeeAllCategoryActivity.this, bannersList, new OnLatestClicked() {
            @Override
            public void latestClicked(ObjAdvModel banner) {
                // The tapped banner is serialized to JSON under "model" so the bottom sheet can
                // rebuild it from its arguments.
                BottomFilterFragment fragment = new BottomFilterFragment();
                Bundle bundle = new Bundle();
                bundle.putString("model", new Gson().toJson(banner));
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), fragment.getTag());
            }
        });
        rvObjectAdverts.setAdapter(latestHomeAdapter);

        rvLatestWithName.setLayoutManager(new LinearLayoutManager(SeeAllCategoryActivity.this, LinearLayoutManager.HORIZONTAL, false));
        latestWithNameAdapter = new LatestWithNameAdapter(this, advertsList, new OnItemClicked() {
            @Override
            public void onItemClicked(int pos) {
                // Opens the details screen for the tapped advert by its advert id.
                Intent intent = new Intent(SeeAllCategoryActivity.this, AdvertDetailsActivity.class);
                intent.putExtra("advertId", advertsList.get(pos).getAdvId());
                startActivity(intent);
            }
        });
        rvLatestWithName.setAdapter(latestWithNameAdapter);

        // Three columns; the scroll listener below is given this same layout manager that the grid
        // uses.
        GridLayoutManager layoutManager = new GridLayoutManager(SeeAllCategoryActivity.this, 3);
        rvCategoriesHome.setLayoutManager(layoutManager);
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Page 1 is always requested from onCreate, so the listener never asks for it.
                // Clearing canLoadMore right after the request stops repeated scroll events from
                // asking again before the answer arrives.
                if (canLoadMore && page != 1) {
                    paginationService(page);
                    canLoadMore = false;
                }
            }
        };
        rvCategoriesHome.addOnScrollListener(scrollListener);
        categoriesAllAdapter = new CategoriesAllAdapter(this, list, this);
        rvCategoriesHome.setAdapter(categoriesAllAdapter);
        // State 5 is set before page 1 is requested; success moves the screen to state 0, and
        // failures move it to 2 or 3.
        Common.controlViews(this, 5);
    }


    private void onClicks() {
        ivBack.setOnClickListener(v -> onBackPressed());
        // Only the search action with non-empty text is handled: it opens the filter results for
        // this category and returns true to consume the event. Empty text or any other action
        // returns false, which leaves the editor's default handling in place.
        etSearch.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId ==  EditorInfo.IME_ACTION_SEARCH){
                if (!etSearch.getText().toString().isEmpty()) {
                    Intent intent = new Intent(SeeAllCategoryActivity.this, FilterResultActivity.class);
                    intent.putExtra("name", etSearch.getText().toString());
                    intent.putExtra("categoryId", categoryId);
                    startActivity(intent);
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * A category whose haveChildren is 1 opens a fresh instance of this screen for the child,
     * carrying the original parentId along. Any other value opens the adverts list for that
     * category. No fromOut is passed, so nested screens read it as 0.
     */
    @Override
    public void onItemClicked(int pos) {
        if (list.get(pos).getHaveChildren() == 1) {
            Intent intent = new Intent(SeeAllCategoryActivity.this, SeeAllCategoryActivity.class);
            intent.putExtra("categoryId", list.get(pos).getCategoryId());
            intent.putExtra("parentId",parentId);
            startActivity(intent);
        } else {
            AppLogger.log( "categoryId-clicks","--->"+list.get(pos).getCategoryId());
            Intent intent = new Intent(SeeAllCategoryActivity.this, AdvertsListActivity.class);
            intent.putExtra("categoryId", list.get(pos).getCategoryId());
            startActivity(intent);
        }
    }
}
