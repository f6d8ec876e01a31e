/*
 * Declares the backend's HTTP endpoints for Retrofit, each path resolved relative to the base URL
 * that ApiClient sets. Every method returns a ServerHandler.MyCall, so the interface must be
 * created from a Retrofit instance whose call adapters can supply that type; ApiClient registers
 * ServerHandler's factory for this. Responses are decoded by Gson into ServerResponse or
 * PaginationResponse wrappers around model types. JSON bodies come from HashMap arguments,
 * multipart forms from maps of RequestBody parts, and ids and page numbers go into the path or
 * query string.
 */
package com.garvavia.yoursale.network;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NetworkInterfaces {

    /**
     * Gson serializes the map as a JSON object body with one field per entry; under Gson's default
     * settings a null value is left out.
     */
    @POST("login")
    ServerHandler.MyCall<ServerResponse<List<UserModel>>> login(@Body HashMap<String, Object> body);

    @POST("re_send")
    ServerHandler.MyCall<ServerResponse<Object>> resendCode(@Body HashMap<String, Object> body);

    @POST("newpassword")
    ServerHandler.MyCall<ServerResponse<List<Object>>> ChangePassword(@Body HashMap<String, Object> body);

    @POST("actived_phone")
    ServerHandler.MyCall<ServerResponse<Object>> activePhone(@Body HashMap<String, Object> body);

    @POST("payment")
    ServerHandler.MyCall<ServerResponse<List<PaymentUrlModel>>> paymentForPackages(@Body HashMap<String, Object> body);

    @POST("forget_password")
    ServerHandler.MyCall<ServerResponse<List<ActiveCodeModel>>> forgetPassword(@Body HashMap<String, Object> body);

    @Multipart
    @POST("register")
    ServerHandler.MyCall<ServerResponse<List<UserModel>>> register(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("adv")
    ServerHandler.MyCall<ServerResponse<Object>> CreateAdvert(@PartMap Map<String, RequestBody> params);

    /**
     * Takes the same part map as CreateAdvert; only the endpoint path differs.
     */
    @Multipart
    @POST("adv/payment/store")
    ServerHandler.MyCall<ServerResponse<Object>> CreateAdvertWithPayed(@PartMap Map<String, RequestBody> params);

    /**
     * Country is sent both in this query parameter and in the Country-Id header that ApiClient
     * adds to every request.
     */
    @GET("home")
    ServerHandler.MyCall<ServerResponse<HomeModel>> getHome(@Query("country_id") int countryId);

    /**
     * For id 5 and page 2 the request is category/5?page=2 relative to the base URL.
     */
    @GET("category/{id}")
    ServerHandler.MyCall<com.garvavia.yoursale.models.server.PaginationResponse<HomeOldModel>> getSubCategory(@Path("id") int subId,
                                                                                                                @Query("page") int page);

    @GET("adv")
    ServerHandler.MyCall<ServerResponse<List<CategoryModel>>> selectCategory();

    @GET("adv/adv_price")
    ServerHandler.MyCall<ServerResponse<AdvertPriceModel>> getAdvertPrice();

    @POST("adv/payment")
    ServerHandler.MyCall<ServerResponse<List<PaymentUrlModel>>> PaymentForAdvert(@Body HashMap<String, Object> body);

    /**
     * Decoded as nested JSON arrays, giving a list of option lists.
     */
    @GET("category/{id}/option")
    ServerHandler.MyCall<ServerResponse<List<List<OptionsModel>>>> getCategoryOptions(@Path("id") int categoryId);

    /**
     * These action calls send no body; the path id is all they carry beyond ApiClient's headers.
     */
    @GET("adv/{id}/like")
    ServerHandler.MyCall<ServerResponse<List<Object>>> likeAdverts(@Path("id") int id);

    @GET("adv/{id}/delete")
    ServerHandler.MyCall<ServerResponse<Object>> deleteAdvert(@Path("id") int id);

    @GET("adv/{id}/visitor")
    ServerHandler.MyCall<ServerResponse<AdvertDetailsModel>> GetAdvertDetailsForVisitors(@Path("id") int id);

    @GET("adv/{id}")
    ServerHandler.MyCall<ServerResponse<AdvertDetailsModel>> getAdvertDetails(@Path("id") int id);

    @GET("adv/{id}/update")
    ServerHandler.MyCall<ServerResponse<UpdatingAdvertModel>> getAdvertForUpdate(@Path("id") int id);

    /**
     * Combines a path id with a JSON body built from the map.
     */
    @POST("adv/{id}/image/delete")
    ServerHandler.MyCall<ServerResponse<Object>> deleteImages(@Path("id") int id, @Body HashMap<String, Object> body);

    @GET("profile/myadv")
    ServerHandler.MyCall<ServerResponse<List<AdvModel>>> getMyAdverts();

    @POST("adv/{id}/replayPublicAdv")
    ServerHandler.MyCall<ServerResponse<Object>> republishAdvert(@Path("id") int id, @Body HashMap<String, Object> body );

    @Multipart
    @POST("adv/{id}/update")
    ServerHandler.MyCall<ServerResponse<Object>> updateAdvert(@Path("id") int id, @PartMap Map<String, RequestBody> params);


    /**
     * With an id this hits profile/fav/{id}, a separate call from the paged profile/fav list
     * below.
     */
    @GET("profile/fav/{id}")
    ServerHandler.MyCall<ServerResponse<List<Object>>> favouriteAdverts(@Path("id") int id);

    @GET("profile/fav")
    ServerHandler.MyCall<com.garvavia.yoursale.models.server.PaginationResponse<List<AdvModel>>> getFavouriteAdverts(@Query("page") int page);

    @GET("profile/followers/{id}")
    ServerHandler.MyCall<ServerResponse<List<Object>>> followUser(@Path("id") int id);

    @GET("profile/followers")
    ServerHandler.MyCall<ServerResponse<List<List<FollowersModel>>>> getFollowers();

    @Multipart
    @POST("profile")
    ServerHandler.MyCall<ServerResponse<List<UserModel>>> editProfile(@PartMap Map<String, RequestBody> params);

    @GET("profile")
    ServerHandler.MyCall<ServerResponse<List<UserModel>>> getProfile();

    @GET("all_category")
    ServerHandler.MyCall<ServerResponse<List<CategoryModel>>> allCategory();

    /**
     * The name is URL-encoded into the path, so a slash in it becomes %2F rather than a new
     * segment.
     */
    @GET("pages/{name}")
    ServerHandler.MyCall<ServerResponse<String>> getPages(@Path("name") String name);

    @GET("countries")
    ServerHandler.MyCall<ServerResponse<List<CountryModel>>> getCountries();

    @GET("countries/{id}")
    ServerHandler.MyCall<ServerResponse<List<CountryModel>>> getCountriesPlaces(@Path("id") int id);

    @GET("banners/{id}/like")
    ServerHandler.MyCall<ServerResponse<List<Object>>> likeBanner(@Path("id") int id);

    @GET("banners/category")
    ServerHandler.MyCall<ServerResponse<List<OffersCategoryModel>>> getOffersCategories();

    /**
     * Retrofit drops a query parameter whose value is null, so a null category_id sends only page
     * and country_id.
     */
    @GET("banners")
    ServerHandler.MyCall<com.garvavia.yoursale.models.server.PaginationResponse<List<OffersModel>>> getOffers(@Query("category_id") String category_id,
                                                                                                                @Query("page") int page,
                                                                                                                @Query("country_id") int countryId);

    @GET("banners/{id}")
    ServerHandler.MyCall<ServerResponse<OffersDetailsModel>> getOfferDetails(@Path("id") int id);

    @GET("slider/{id}")
    ServerHandler.MyCall<ServerResponse<Object>> increaseViewForObjAdv(@Path("id") int id);

    @GET("pages/contact")
    ServerHandler.MyCall<ServerResponse<List<KeyValueModel>>> getContactUs();

    @POST("pages/contact")
    ServerHandler.MyCall<ServerResponse<Object>> sendMessage(@Body HashMap<String, Object> body);

    @GET("adv/company/{id}")
    ServerHandler.MyCall<com.garvavia.yoursale.models.server.PaginationResponse<List<AdvModel>>> GetAdvertsForUsers(@Path("id") int id,
                                                           @Query("page") int page);

    /**
     * Both search methods POST to the same path: this one sends category and page as query
     * parameters with no body, while getFilter sends its criteria as a JSON body and only the page
     * in the query.
     */
    @POST("search")
    ServerHandler.MyCall<com.garvavia.yoursale.models.server.PaginationResponse<SearchModel>> getAdvertsInCategory(@Query("category_id") String category_id,
                                                                          @Query("page") int page);

    @POST("search")
    ServerHandler.MyCall<PaginationResponse<SearchModel>> getFilter(@Body HashMap<String, Object> body,
                                                                    @Query("page") int page);

    /**
     * Retrofit repeats the parameter once per element, so ids 3 and 7 give idList[]=3&idList[]=7
     * with the brackets percent-encoded; an empty list adds nothing.
     */
    @GET("adv/list/show")
    ServerHandler.MyCall<ServerResponse<List<AdvModel>>> getFavouriteAdvertsGuest(@Query("idList[]") ArrayList<String> idList);

    @GET("agent")
    ServerHandler.MyCall<ServerResponse<List<AgentsModel>>> GetAgents();

    /**
     * Paged like the other list calls; the page value goes into the query unchecked.
     */
    @GET("profile/notifcation")
    ServerHandler.MyCall<com.garvavia.yoursale.models.server.PaginationResponse<List<NotificationModel>>> getNotification(@Query("page") int page);

    @GET("profile/balance")
    ServerHandler.MyCall<ServerResponse<BalanceModel>> getUserBalance();

    /**
     * Withdrawal is sent as multipart parts rather than JSON, so callers wrap each value in a
     * RequestBody.
     */
    @Multipart
    @POST("profile/withdraw")
    ServerHandler.MyCall<ServerResponse<List<Object>>> WithDraw(@PartMap Map<String, RequestBody> params);

    /**
     * Unlike likeBanner and likeAdverts, this like decodes into a typed SlideLikeModel rather than
     * a list of Objects.
     */
    @GET("slider/{id}/like")
    ServerHandler.MyCall<ServerResponse<SlideLikeModel>> likeObjAdverts(@Path("id") int id);

    @GET("profile/packages")
    ServerHandler.MyCall<ServerResponse<PackagesResponse>> GetPackages();
}
