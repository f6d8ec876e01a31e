/*
 * Static entry point through which the app builds each server request: every method either
 * forwards its arguments to the shared serviceApiInterface or first fills a HashMap body, then
 * returns the resulting MyCall without running it, so the caller decides when to execute it. The
 * interface is created once, in the static initializer, when the class first loads, and all
 * methods reuse it. Several methods also read stored values through a new PrefManger on
 * App.getContext(): the country id for home and offers, and the token, MAC address and language
 * setting for the login-style calls.
 */
package com.garvavia.yoursale.network;

import com.garvavia.yoursale.App;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.ActiveCodeModel;
import com.garvavia.yoursale.models.AdvModel;
import com.garvavia.yoursale.models.AdvertDetailsModel;
import com.garvavia.yoursale.models.AdvertPriceModel;
import com.garvavia.yoursale.models.AgentsModel;
import com.garvavia.yoursale.models.BalanceModel;
import com.garvavia.yoursale.models.CategoryModel;
import com.garvavia.yoursale.models.CountryModel;
import com.garvavia.yoursale.models.FollowersModel;
import com.garvavia.yoursale.models.HomeModel;
import com.garvavia.yoursale.models.HomeOldModel;
import com.garvavia.yoursale.models.KeyValueModel;
import com.garvavia.yoursale.models.NotificationModel;
import com.garvavia.yoursale.models.OffersCategoryModel;
import com.garvavia.yoursale.models.OffersDetailsModel;
import com.garvavia.yoursale.models.OffersModel;
import com.garvavia.yoursale.models.OptionsModel;
import com.garvavia.yoursale.models.PackagesResponse;
import com.garvavia.yoursale.models.PaymentUrlModel;
import com.garvavia.yoursale.models.SearchModel;
import com.garvavia.yoursale.models.SlideLikeModel;
import com.garvavia.yoursale.models.UpdatingAdvertModel;
import com.garvavia.yoursale.models.UserModel;
import com.garvavia.yoursale.models.server.PaginationResponse;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.ServerHandler.MyCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

public class Repository {
    /**
     * Shared by every method below and assigned only in the static block, so it is ready before
     * any static method can run.
     */
    private static NetworkInterfaces serviceApiInterface;


    static {
        // Runs once at class load; if getClient() or create() throws here, the class fails to
        // initialize and every later call into Repository fails as well.
        serviceApiInterface = ApiClient.getClient().create(NetworkInterfaces.class);

    }

    /**
     * Reads the stored country id at call time, so a country saved just before this call is the
     * one sent.
     */
    public static MyCall<ServerResponse<HomeModel>> getHome() {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.getHome(prefManger.getCountryId());
    }

    /**
     * subId fills the path segment of the category endpoint, and page selects the page of results.
     */
    public static MyCall<PaginationResponse<HomeOldModel>> getSubCategory(int subId, int page) {
        return serviceApiInterface.getSubCategory(subId, page);
    }

    public static MyCall<ServerResponse<Object>> increaseViewForObjAdv(int id) {
        return serviceApiInterface.increaseViewForObjAdv(id);
    }

    /**
     * Sends the same stored country id as getHome, with type and page passed through unchanged.
     */
    public static MyCall<PaginationResponse<List<OffersModel>>> getOffers(String type, int page) {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.getOffers(type, page, prefManger.getCountryId());
    }

    public static MyCall<PaginationResponse<SearchModel>> getAdvertsInCategory(String search, int page) {
        return serviceApiInterface.getAdvertsInCategory(search, page);
    }

    public static MyCall<PaginationResponse<List<NotificationModel>>> getNotification(int page) {
        return serviceApiInterface.getNotification(page);
    }

    public static MyCall<PaginationResponse<List<AdvModel>>> getAdvertsForUsers(int userId, int page) {
        return serviceApiInterface.GetAdvertsForUsers(userId, page);
    }

    public static MyCall<PaginationResponse<List<AdvModel>>> getFavouriteAdverts(int page) {
        return serviceApiInterface.getFavouriteAdverts(page);
    }

    /**
     * Mutates the caller's set: after the call it still holds "0". Because it is a Set, calling
     * again with the same set adds no second "0". An unmodifiable set throws
     * UnsupportedOperationException and a null set throws NullPointerException. For example,
     * {"12","7"} goes out as a three-element list.
     */
    public static MyCall<ServerResponse<List<AdvModel>>> getFavouriteAdvertsGuest(Set<String> idsArray) {
        // Placeholder id so the request always carries at least one entry
        idsArray.add("0");
        // The copy takes the set's iteration order, which for a HashSet is unspecified, so callers
        // must not depend on the order of ids.
        return serviceApiInterface.getFavouriteAdvertsGuest(new ArrayList<>(idsArray));
    }

    /**
     * The filter map is sent as built by the caller; this method adds no keys of its own.
     */
    public static MyCall<PaginationResponse<SearchModel>> getFilter(HashMap<String, Object> params, int page) {
        return serviceApiInterface.getFilter(params, page);
    }

    public static MyCall<ServerResponse<List<OffersCategoryModel>>> getOffersCategories() {
        return serviceApiInterface.getOffersCategories();
    }

    public static MyCall<ServerResponse<OffersDetailsModel>> getOfferDetails(int bannerId) {
        return serviceApiInterface.getOfferDetails(bannerId);
    }

    public static MyCall<ServerResponse<String>> getPages(String pageName) {
        return serviceApiInterface.getPages(pageName);
    }

    public static MyCall<ServerResponse<List<KeyValueModel>>> getContactUs() {
        return serviceApiInterface.getContactUs();
    }

    public static MyCall<ServerResponse<List<CountryModel>>> getCountries() {
        return serviceApiInterface.getCountries();
    }

    public static MyCall<ServerResponse<List<CountryModel>>> getCountriesPlaces(int id) {
        return serviceApiInterface.getCountriesPlaces(id);
    }

    public static MyCall<ServerResponse<List<CategoryModel>>> selectCategory() {
        return serviceApiInterface.selectCategory();
    }

    public static MyCall<ServerResponse<List<CategoryModel>>> allCategory() {
        return serviceApiInterface.allCategory();
    }

    public static MyCall<ServerResponse<Object>> sendMessage(String name, String email, String message) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        params.put("message", message);
        // The language is fixed to "ar" here, whereas login, forgetPassword and ChangePassword
        // send the stored language setting.
        params.put("lang", "ar");

        return serviceApiInterface.sendMessage(params);
    }

    /**
     * Body has exactly two keys: country_id as an int and phone as given.
     */
    public static MyCall<ServerResponse<Object>> resendCode(int countryId, String phone) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("country_id", countryId);
        params.put("phone", phone);
        return serviceApiInterface.resendCode(params);
    }

    /**
     * advertId becomes part of the path, not the body; the body carries only the two public_*
     * fields.
     */
    public static MyCall<ServerResponse<Object>> republishAdvert(String publicUsed, String publicType, int advertId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("public_used", publicUsed);
        params.put("public_type", publicType);

        return serviceApiInterface.republishAdvert(advertId, params);
    }

    /**
     * The RequestBody parts pass through untouched, so the caller must build every field, files
     * included.
     */
    public static MyCall<ServerResponse<List<UserModel>>> register(Map<String, RequestBody> params) {
        return serviceApiInterface.register(params);
    }

    public static MyCall<ServerResponse<List<UserModel>>> editProfile(Map<String, RequestBody> params) {
        return serviceApiInterface.editProfile(params);
    }

    public static MyCall<ServerResponse<Object>> createAdvert(Map<String, RequestBody> params) {
        return serviceApiInterface.CreateAdvert(params);
    }

    /**
     * Same part map as createAdvert, but sent to the paid-advert endpoint.
     */
    public static MyCall<ServerResponse<Object>> createAdvertWithPayed(Map<String, RequestBody> params) {
        return serviceApiInterface.CreateAdvertWithPayed(params);
    }

    /**
     * advertId fills the path and the part map is the body, mirroring createAdvert.
     */
    public static MyCall<ServerResponse<Object>> updateAdvert(int advertId, Map<String, RequestBody> params) {
        return serviceApiInterface.updateAdvert(advertId, params);
    }

    public static MyCall<ServerResponse<List<Object>>> WithDraw(Map<String, RequestBody> params) {
        return serviceApiInterface.WithDraw(params);
    }

    public static MyCall<ServerResponse<AdvertDetailsModel>> getAdvertDetails(int advertId) {
        return serviceApiInterface.getAdvertDetails(advertId);
    }
    /**
     * Fetches the advert in its editable shape, UpdatingAdvertModel, rather than the display shape
     * returned by getAdvertDetails.
     */
    public static MyCall<ServerResponse<UpdatingAdvertModel>> getAdvertForUpdate(int advertId) {
        return serviceApiInterface.getAdvertForUpdate(advertId);
    }
    /**
     * Same response type as getAdvertDetails, sent to the visitor variant of the endpoint.
     */
    public static MyCall<ServerResponse<AdvertDetailsModel>> getAdvertDetailsForVisitors(int advertId) {
        return serviceApiInterface.GetAdvertDetailsForVisitors(advertId);
    }

    public static MyCall<ServerResponse<List<Object>>> followUser(int userId) {
        return serviceApiInterface.followUser(userId);
    }

    public static MyCall<ServerResponse<List<Object>>> likeAdverts(int advertId) {
        return serviceApiInterface.likeAdverts(advertId);
    }

    /**
     * Unlike likeAdverts, this returns a SlideLikeModel rather than a list of Objects.
     */
    public static MyCall<ServerResponse<SlideLikeModel>> likeObjAdverts(int advertId) {
        return serviceApiInterface.likeObjAdverts(advertId);
    }

    public static MyCall<ServerResponse<List<Object>>> likeBanner(int bannerId) {
        return serviceApiInterface.likeBanner(bannerId);
    }

    /**
     * The advert id is sent as a path value, so the same call serves whatever toggle the server
     * applies.
     */
    public static MyCall<ServerResponse<List<Object>>> favouriteAdverts(int advertId) {
        return serviceApiInterface.favouriteAdverts(advertId);
    }

    public static MyCall<ServerResponse<List<AdvModel>>> getMyAdverts() {
        return serviceApiInterface.getMyAdverts();
    }

    public static MyCall<ServerResponse<Object>> deleteAdvert(int advertId) {
        return serviceApiInterface.deleteAdvert(advertId);
    }

    public static MyCall<ServerResponse<PackagesResponse>> getPackages() {
        return serviceApiInterface.GetPackages();
    }

    /**
     * Body has the single key package_id.
     */
    public static MyCall<ServerResponse<List<PaymentUrlModel>>> paymentForPackages(int packageId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("package_id", packageId);
        return serviceApiInterface.paymentForPackages(params);
    }

    /**
     * total_price is an int, so the caller must round or scale any fractional price before
     * calling.
     */
    public static MyCall<ServerResponse<List<PaymentUrlModel>>> paymentForAdvert(int totalPrice) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("total_price", totalPrice);
        return serviceApiInterface.PaymentForAdvert(params);
    }

    /**
     * active_code is sent as a String here; the device fields are read from PrefManger at call
     * time.
     */
    public static MyCall<ServerResponse<Object>> activePhone(String activeCode) {
        PrefManger prefManger = new PrefManger(App.getContext());
        HashMap<String, Object> params = new HashMap<>();
        params.put("active_code", activeCode);
        params.put("dev_type", "android");
        params.put("dev_token", prefManger.getFireBaseToken());
        params.put("mac_address", prefManger.getMacAddress());

        return serviceApiInterface.activePhone(params);
    }

    /**
     * Body carries seven keys: the three credentials plus dev_type, dev_token, mac_address and the
     * stored language.
     */
    public static MyCall<ServerResponse<List<UserModel>>> login(String phone, String password, int countryId) {
        PrefManger prefManger = new PrefManger(App.getContext());

        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("country_id", countryId);
        params.put("dev_type", "android");
        params.put("dev_token", prefManger.getFireBaseToken());
        params.put("mac_address", prefManger.getMacAddress());
        params.put("lang", prefManger.getSettingLanguage());

        return serviceApiInterface.login(params);
    }

    /**
     * Only phone, country_id and lang are sent; no device fields are attached at this step.
     */
    public static MyCall<ServerResponse<List<ActiveCodeModel>>> forgetPassword(String phone, int countryId) {
        PrefManger prefManger = new PrefManger(App.getContext());
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("country_id", countryId);
        params.put("lang", prefManger.getSettingLanguage());
        return serviceApiInterface.forgetPassword(params);
    }

    /**
     * activeCode is an int here, unlike activePhone's String, so the caller must parse the code
     * before calling.
     */
    public static MyCall<ServerResponse<List<Object>>> ChangePassword(
            String phone, String password, int activeCode, int countryId) {
        PrefManger prefManger = new PrefManger(App.getContext());

        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("country_id", countryId);
        params.put("active_code", activeCode);
        params.put("dev_type", "android");
        params.put("dev_token", prefManger.getFireBaseToken());
        params.put("mac_address", prefManger.getMacAddress());
        params.put("lang", prefManger.getSettingLanguage());

        return serviceApiInterface.ChangePassword(params);
    }

    public static MyCall<ServerResponse<List<AgentsModel>>> getAgents() {
        return serviceApiInterface.GetAgents();
    }
    /**
     * The response nests two list levels, so callers unwrap an outer list of inner FollowersModel
     * lists.
     */
    public static MyCall<ServerResponse<List<List<FollowersModel>>>> getFollowers() {
        return serviceApiInterface.getFollowers();
    }
    /**
     * Same double-list shape as getFollowers, here for the option groups of one category.
     */
    public static MyCall<ServerResponse<List<List<OptionsModel>>>> getCategoryOptions(int categoryId){
        return serviceApiInterface.getCategoryOptions(categoryId);
    }

    public static MyCall<ServerResponse<List<UserModel>>> getProfile() {
        return serviceApiInterface.getProfile();
    }

    public static MyCall<ServerResponse<BalanceModel>> getUserBalance() {
        return serviceApiInterface.getUserBalance();
    }

    public static MyCall<ServerResponse<AdvertPriceModel>> getAdvertPrice() {
        return serviceApiInterface.getAdvertPrice();
    }

    /**
     * Unboxes each Integer into a primitive array; a null element throws NullPointerException, and
     * an empty list still sends the request with an empty array. For example, [4, 9] becomes {4,
     * 9}.
     */
    public static MyCall<ServerResponse<Object>> deleteImages(int advertId,List<Integer> imageIds){
        HashMap<String, Object> params = new HashMap<>();
        int images[] = new int[imageIds.size()];
        for (int i = 0; i < imageIds.size(); i++) {
            images[i] = imageIds.get(i);
        }
            // The body holds the single key images, while advertId goes into the path.
            params.put("images", images);
        return serviceApiInterface.deleteImages(advertId,params);
    }

}
