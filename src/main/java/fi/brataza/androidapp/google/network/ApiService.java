/*
 * Declares the web API's endpoints for Retrofit. ApiRepository turns this interface into a client
 * on the api_url base address, and each method returns a Call that sends one HTTP request when it
 * is executed or enqueued. Gson turns request bodies into JSON and JSON responses into the named
 * data classes.
 */
package fi.brataza.androidapp.google.network;

import fi.brataza.androidapp.google.data.AnalyticsData;
import fi.brataza.androidapp.google.data.BenefitRequest;
import fi.brataza.androidapp.google.data.BenefitResponse;
import fi.brataza.androidapp.google.data.Benefits;
import fi.brataza.androidapp.google.data.Campaign;
import fi.brataza.androidapp.google.data.Campaigns;
import fi.brataza.androidapp.google.data.Categories;
import fi.brataza.androidapp.google.data.FavouriteRequest;
import fi.brataza.androidapp.google.data.Favourites;
import fi.brataza.androidapp.google.data.LocationData;
import fi.brataza.androidapp.google.data.ProductCodeWithPhoneNumberRequest;
import fi.brataza.androidapp.google.data.ProductCodeWithPhoneNumberResponse;
import fi.brataza.androidapp.google.data.ProductId;
import fi.brataza.androidapp.google.data.Vendors;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The calls of the app's web API
 */
public interface ApiService {

    @GET("campaigns")
    Call<Campaigns> getCampaigns();

    @GET("campaigns/{id}")
    Call<Campaign> getCampaign(@Path("id") String id);

    @GET("categories")
    Call<Categories> getCategories();

    @GET("stores")
    Call<Vendors> getVendors();

    /**
     * The given chain id is put into the path, so the stores of one chain come back in the same
     * Vendors shape as the full list from getVendors.
     */
    @GET("chains/{chainId}/stores")
    Call<Vendors> getChainVendors(@Path("chainId") String chainId);

    @GET("campaigns/{campaignId}/benefits")
    Call<Benefits> getBenefits(@Path("campaignId") String campaignId);

    @GET("favourites")
    Call<Favourites> getFavourites();

    /**
     * Adding and removing favourites both post a FavouriteRequest and both answer with a
     * Favourites body.
     */
    @POST("favourites/add")
    Call<Favourites> addFavourite(@Body FavouriteRequest request);

    @POST("favourites/remove")
    Call<Favourites> removeFavourite(@Body FavouriteRequest request);

    @POST("benefits/request")
    Call<BenefitResponse> submitBenefitRequest(@Body BenefitRequest request);

    /**
     * The calls that return Void read no response body, so only the HTTP status shows whether they
     * worked.
     */
    @POST("benefits/used")
    Call<Void> markBenefitUsed(@Body ProductId productId);

    @POST("productcode")
    Call<ProductCodeWithPhoneNumberResponse> requestProductCode(@Body ProductCodeWithPhoneNumberRequest request);

    /**
     * Requesting and activating a product code share one request type and one response type.
     */
    @POST("productcode/activate")
    Call<ProductCodeWithPhoneNumberResponse> submitProductCodeWithPhoneNumber(@Body ProductCodeWithPhoneNumberRequest request);

    @POST("location")
    Call<Void> updateLocation(@Body LocationData locationData);

    @POST("analytics")
    Call<Void> sendAnalytics(@Body AnalyticsData analyticsData);
}
