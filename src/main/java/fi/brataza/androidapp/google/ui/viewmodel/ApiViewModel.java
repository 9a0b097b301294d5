/*
 * Connects a Retrofit service to the UI through LiveData. Each request method builds a request
 * body if it needs one and enqueues a call on the service taken from the repository. Its callback
 * then posts the response body, or null, into one of the holders below. Screens read those holders
 * through the LiveData getters and react when a new answer lands, so the holders are the only
 * state a request shares with its callers. initRepository must run before any request method,
 * because the repository field starts out null.
 */
package fi.brataza.androidapp.google.ui.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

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
import fi.brataza.androidapp.google.network.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * As an AndroidViewModel it holds the Application and outlives configuration changes;
 * initRepository passes that Application to the repository.
 */
public class ApiViewModel extends AndroidViewModel {
    private static final String TAG = "ApiViewModel";
    /**
     * Stays null until initRepository runs, and every request method dereferences it, so calling
     * one earlier throws a NullPointerException.
     */
    private ApiRepository apiRepository;
    /**
     * Each holder keeps only the latest value of one kind of answer. Null is posted after a failed
     * call, a non-2xx status or an empty body, so observers must treat null as "no data" and
     * cannot tell which of these happened.
     */
    private final MutableLiveData<Campaigns> campaigns = new MutableLiveData<>();
    /**
     * fetchFavourites, addFavourite and removeFavourite all write here, each replacing the whole
     * value with the server's reply, so observers cannot tell which call produced a value.
     */
    private final MutableLiveData<Favourites> favourites = new MutableLiveData<>();
    private final MutableLiveData<Categories> categories = new MutableLiveData<>();
    private final MutableLiveData<Benefits> benefits = new MutableLiveData<>();
    private final MutableLiveData<Vendors> vendors = new MutableLiveData<>();
    /**
     * Holds the vendors of one chain and is kept apart from vendors even though both hold Vendors,
     * so loading a chain does not overwrite the full vendor list.
     */
    private final MutableLiveData<Vendors> chain = new MutableLiveData<>();
    private final MutableLiveData<Campaign> campaign = new MutableLiveData<>();
    private final MutableLiveData<BenefitResponse> benefitResponse = new MutableLiveData<>();
    /**
     * Both requestProductCode and submitProductCodeWithPhoneNumber write here, and the last reply
     * to arrive wins.
     */
    private final MutableLiveData<ProductCodeWithPhoneNumberResponse> productCodeWithPhoneNumberResponse = new MutableLiveData<>();
    /**
     * Only markBenefitUsed sets this: true for a 2xx reply, false for any other reply or a failed
     * call.
     */
    private final MutableLiveData<Boolean> usedBenefitsCLeared = new MutableLiveData<>();

    public ApiViewModel(Application application) {
        super(application);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * These static accessors return the raw MutableLiveData so the anonymous callbacks can post to
     * it; with the raw type, postValue takes any object without a compile-time check, while the
     * typed getters further down hand out the same holders as read-only LiveData.
     */
    public static MutableLiveData usedBenefitsCLearedLiveData(ApiViewModel apiViewModel) {
        return apiViewModel.usedBenefitsCLeared;
    }

    public static MutableLiveData benefitResponseLiveData(ApiViewModel apiViewModel) {
        return apiViewModel.benefitResponse;
    }

    public static MutableLiveData productCodeWithPhoneNumberResponseLiveData(ApiViewModel apiViewModel) {
        return apiViewModel.productCodeWithPhoneNumberResponse;
    }

    public static MutableLiveData favouritesLiveData(ApiViewModel apiViewModel) {
        return apiViewModel.favourites;
    }

    public static MutableLiveData campaignsLiveData(ApiViewModel apiViewModel) {
        return apiViewModel.campaigns;
    }

    public static MutableLiveData campaignLiveData(ApiViewModel apiViewModel) {
        return apiViewModel.campaign;
    }

    public static MutableLiveData categoriesLiveData(ApiViewModel apiViewModel) {
        return apiViewModel.categories;
    }

    public static MutableLiveData benefitsLiveData(ApiViewModel apiViewModel) {
        return apiViewModel.benefits;
    }

    public static MutableLiveData vendorsLiveData(ApiViewModel apiViewModel) {
        return apiViewModel.vendors;
    }

    public static MutableLiveData chainLiveData(ApiViewModel apiViewModel) {
        return apiViewModel.chain;
    }

    /**
     * Observes the answer to the request about to be sent: the owner's observer of an earlier request goes, and
     * the earlier answer, which LiveData hands over at once on observing, is skipped
     */
    public static <T> void observeNextAnswer(LiveData<T> answer, LifecycleOwner owner, final Observer<T> observer) {
        // Removes every observer this owner has on the holder, not just one added here, so an
        // owner that also watches the holder elsewhere loses that observer too.
        answer.removeObservers(owner);
        // The flag is a one-element array because the anonymous observer may only capture
        // effectively final locals, yet the flag must change after the observer is created.
        final boolean[] observing = {true};
        answer.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T value) {
                // The flag is true only while the observe call runs. When the owner is already
                // started, LiveData delivers its stored value synchronously inside that call, and
                // the value is dropped here. If the owner is not yet started, the stored value
                // arrives later, after the flag is cleared, and is passed on.
                if (!observing[0]) {
                    observer.onChanged(value);
                }
            }
        });
        // Cleared as soon as observe returns, so any value posted from now on reaches the caller's
        // observer. For example, favourites holds list A, and a started fragment calls this and
        // then addFavourite(5): A is delivered during observe and skipped, and the reply B reaches
        // the observer.
        observing[0] = false;
    }

    /**
     * Passes the chain id to the service call unchanged and posts the reply into chain.
     */
    public void fetchChainVendors(String chainId) {
        this.apiRepository.getApiService().getChainVendors(chainId).enqueue(new Callback<Vendors>() {
            @Override
            public void onFailure(Call<Vendors> call, Throwable t) {
                ApiViewModel.chainLiveData(ApiViewModel.this).postValue(null);
            }

            @Override
            public void onResponse(Call<Vendors> call, Response<Vendors> response) {
                // Retrofit's body() is null both for a non-2xx status and for an empty 2xx reply,
                // so both land here as null, the same as a network failure.
                if (response.body() != null) {
                    ApiViewModel.chainLiveData(ApiViewModel.this).postValue(response.body());
                } else {
                    ApiViewModel.chainLiveData(ApiViewModel.this).postValue(null);
                }
            }
        });
    }

    /**
     * Posts the current favourites, replacing whatever addFavourite or removeFavourite left there.
     */
    public void fetchFavourites() {
        this.apiRepository.getApiService().getFavourites().enqueue(new Callback<Favourites>() {
            @Override
            public void onFailure(Call<Favourites> call, Throwable t) {
                ApiViewModel.favouritesLiveData(ApiViewModel.this).postValue(null);
            }

            @Override
            public void onResponse(Call<Favourites> call, Response<Favourites> response) {
                if (response.body() != null) {
                    ApiViewModel.favouritesLiveData(ApiViewModel.this).postValue(response.body());
                } else {
                    ApiViewModel.favouritesLiveData(ApiViewModel.this).postValue(null);
                }
            }
        });
    }

    /**
     * Fills vendors, never chain, although both calls return Vendors.
     */
    public void fetchVendors() {
        this.apiRepository.getApiService().getVendors().enqueue(new Callback<Vendors>() {
            @Override
            public void onFailure(Call<Vendors> call, Throwable t) {
                ApiViewModel.vendorsLiveData(ApiViewModel.this).postValue(null);
            }

            @Override
            public void onResponse(Call<Vendors> call, Response<Vendors> response) {
                if (response.body() != null) {
                    ApiViewModel.vendorsLiveData(ApiViewModel.this).postValue(response.body());
                } else {
                    ApiViewModel.vendorsLiveData(ApiViewModel.this).postValue(null);
                }
            }
        });
    }

    /**
     * The getters expose the holders as LiveData, so callers can observe them but not post to
     * them.
     */
    public LiveData<BenefitResponse> getBenefitResponse() {
        return this.benefitResponse;
    }

    public LiveData<Benefits> getBenefits() {
        return this.benefits;
    }

    public LiveData<Campaign> getCampaign() {
        return this.campaign;
    }

    public LiveData<Campaigns> getCampaigns() {
        return this.campaigns;
    }

    public LiveData<Categories> getCategories() {
        return this.categories;
    }

    public LiveData<Vendors> getChain() {
        return this.chain;
    }

    public LiveData<Favourites> getFavourites() {
        return this.favourites;
    }

    public LiveData<ProductCodeWithPhoneNumberResponse> getProductCodeWithPhoneNumberResponse() {
        return this.productCodeWithPhoneNumberResponse;
    }

    public LiveData<Boolean> getUsedBenefitsCLeared() {
        return this.usedBenefitsCLeared;
    }

    public LiveData<Vendors> getVendors() {
        return this.vendors;
    }

    /**
     * Must run before any request method. Running it again replaces the repository, which affects
     * only calls enqueued afterwards.
     */
    public void initRepository() {
        this.apiRepository = new ApiRepository(getApplication());
    }

    /**
     * Only logs the outcome and posts nothing, so callers get no signal. onResponse runs for every
     * HTTP status, so any reply, error statuses included, takes the second log line.
     */
    public void sendAnalytics(AnalyticsData analyticsData) {
        this.apiRepository.getApiService().sendAnalytics(analyticsData).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d(ApiViewModel.getTag(), "Location was not updated");
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d(ApiViewModel.getTag(), "Location updated");
            }
        });
    }

    /**
     * Sets campaigns without any request. postValue may be called from any thread, and if several
     * posts happen before the main thread runs, observers see only the last one.
     */
    public void setCampaigns(Campaigns campaigns) {
        this.campaigns.postValue(campaigns);
    }

    /**
     * Like sendAnalytics, reports only through the log. onResponse does not check isSuccessful, so
     * any reply, whatever its status, takes the second log line.
     */
    public void updateLocation(LocationData locationData) {
        this.apiRepository.getApiService().updateLocation(locationData).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d(ApiViewModel.getTag(), "Location was not updated");
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d(ApiViewModel.getTag(), "Location updated");
            }
        });
    }

    /**
     * Posts the server's answer to benefitResponse. The holder keeps the previous answer until
     * this reply lands, so an observer attached now first sees the old answer, which
     * observeNextAnswer skips.
     */
    public void submitBenefitRequest(BenefitRequest benefitRequest) {
        this.apiRepository.getApiService().submitBenefitRequest(benefitRequest).enqueue(new Callback<BenefitResponse>() {
            @Override
            public void onFailure(Call<BenefitResponse> call, Throwable t) {
                ApiViewModel.benefitResponseLiveData(ApiViewModel.this).postValue(null);
            }

            @Override
            public void onResponse(Call<BenefitResponse> call, Response<BenefitResponse> response) {
                if (response.body() != null) {
                    ApiViewModel.benefitResponseLiveData(ApiViewModel.this).postValue(response.body());
                } else {
                    ApiViewModel.benefitResponseLiveData(ApiViewModel.this).postValue(null);
                }
            }
        });
    }

    /**
     * Wraps the campaign id in a FavouriteRequest, and the Favourites object in the reply replaces
     * favourites. Example: addFavourite(12) sends a request carrying 12; on a 2xx reply with a
     * body it posts that object, and on failure favourites becomes null, dropping the list shown
     * before.
     */
    public void addFavourite(int campaignId) {
        FavouriteRequest request = new FavouriteRequest(campaignId);
        this.apiRepository.getApiService().addFavourite(request).enqueue(new Callback<Favourites>() {
            @Override
            public void onFailure(Call<Favourites> call, Throwable t) {
                ApiViewModel.favouritesLiveData(ApiViewModel.this).postValue(null);
            }

            @Override
            public void onResponse(Call<Favourites> call, Response<Favourites> response) {
                if (response.body() != null) {
                    ApiViewModel.favouritesLiveData(ApiViewModel.this).postValue(response.body());
                } else {
                    ApiViewModel.favouritesLiveData(ApiViewModel.this).postValue(null);
                }
            }
        });
    }

    /**
     * Sends only the phone number, through the one-argument request constructor, and its reply
     * shares productCodeWithPhoneNumberResponse with submitProductCodeWithPhoneNumber.
     */
    public void requestProductCode(String phoneNumber) {
        ProductCodeWithPhoneNumberRequest request = new ProductCodeWithPhoneNumberRequest(phoneNumber);
        this.apiRepository.getApiService().requestProductCode(request).enqueue(new Callback<ProductCodeWithPhoneNumberResponse>() {
            @Override
            public void onFailure(Call<ProductCodeWithPhoneNumberResponse> call, Throwable t) {
                ApiViewModel.productCodeWithPhoneNumberResponseLiveData(ApiViewModel.this).postValue(null);
            }

            @Override
            public void onResponse(Call<ProductCodeWithPhoneNumberResponse> call, Response<ProductCodeWithPhoneNumberResponse> response) {
                if (response.body() != null) {
                    ApiViewModel.productCodeWithPhoneNumberResponseLiveData(ApiViewModel.this).postValue(response.body());
                } else {
                    ApiViewModel.productCodeWithPhoneNumberResponseLiveData(ApiViewModel.this).postValue(null);
                }
            }
        });
    }

    /**
     * Wraps the string in a ProductId. Because the call returns Void, it reports through
     * usedBenefitsCLeared rather than a response body.
     */
    public void markBenefitUsed(String str) {
        ProductId id = new ProductId(str);
        this.apiRepository.getApiService().markBenefitUsed(id).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d(ApiViewModel.getTag(), "");
                ApiViewModel.usedBenefitsCLearedLiveData(ApiViewModel.this).postValue(Boolean.FALSE);
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d(ApiViewModel.getTag(), "");
                // isSuccessful is true only for 2xx statuses, so a reply such as 404 posts false,
                // just as a network failure does.
                ApiViewModel.usedBenefitsCLearedLiveData(ApiViewModel.this).postValue(response.isSuccessful());
            }
        });
    }

    /**
     * Sends location, phone number and product code together through the three-argument request
     * constructor. The answer replaces whatever requestProductCode posted.
     */
    public void submitProductCodeWithPhoneNumber(LocationData locationData, String phoneNumber, String productCode) {
        ProductCodeWithPhoneNumberRequest request = new ProductCodeWithPhoneNumberRequest(locationData, phoneNumber, productCode);
        this.apiRepository.getApiService().submitProductCodeWithPhoneNumber(request).enqueue(new Callback<ProductCodeWithPhoneNumberResponse>() {
            @Override
            public void onFailure(Call<ProductCodeWithPhoneNumberResponse> call, Throwable t) {
                ApiViewModel.productCodeWithPhoneNumberResponseLiveData(ApiViewModel.this).postValue(null);
            }

            @Override
            public void onResponse(Call<ProductCodeWithPhoneNumberResponse> call, Response<ProductCodeWithPhoneNumberResponse> response) {
                if (response.body() != null) {
                    ApiViewModel.productCodeWithPhoneNumberResponseLiveData(ApiViewModel.this).postValue(response.body());
                } else {
                    ApiViewModel.productCodeWithPhoneNumberResponseLiveData(ApiViewModel.this).postValue(null);
                }
            }
        });
    }

    /**
     * Mirrors addFavourite: same request type, reply posted to the same favourites holder, and
     * null on failure.
     */
    public void removeFavourite(int campaignId) {
        FavouriteRequest request = new FavouriteRequest(campaignId);
        this.apiRepository.getApiService().removeFavourite(request).enqueue(new Callback<Favourites>() {
            @Override
            public void onFailure(Call<Favourites> call, Throwable t) {
                ApiViewModel.favouritesLiveData(ApiViewModel.this).postValue(null);
            }

            @Override
            public void onResponse(Call<Favourites> call, Response<Favourites> response) {
                if (response.body() != null) {
                    ApiViewModel.favouritesLiveData(ApiViewModel.this).postValue(response.body());
                } else {
                    ApiViewModel.favouritesLiveData(ApiViewModel.this).postValue(null);
                }
            }
        });
    }

    /**
     * Takes the campaign id as a string. If several calls are in flight, the reply that finishes
     * last wins, since each one overwrites benefits.
     */
    public void fetchBenefits(String campaignId) {
        this.apiRepository.getApiService().getBenefits(campaignId).enqueue(new Callback<Benefits>() {
            @Override
            public void onFailure(Call<Benefits> call, Throwable t) {
                ApiViewModel.benefitsLiveData(ApiViewModel.this).postValue(null);
            }

            @Override
            public void onResponse(Call<Benefits> call, Response<Benefits> response) {
                if (response.body() != null) {
                    ApiViewModel.benefitsLiveData(ApiViewModel.this).postValue(response.body());
                } else {
                    ApiViewModel.benefitsLiveData(ApiViewModel.this).postValue(null);
                }
            }
        });
    }

    /**
     * Loads one campaign into campaign, separate from the campaigns list, so loading details
     * leaves the list untouched.
     */
    public void fetchCampaign(String campaignId) {
        this.apiRepository.getApiService().getCampaign(campaignId).enqueue(new Callback<Campaign>() {
            @Override
            public void onFailure(Call<Campaign> call, Throwable t) {
                ApiViewModel.campaignLiveData(ApiViewModel.this).postValue(null);
            }

            @Override
            public void onResponse(Call<Campaign> call, Response<Campaign> response) {
                if (response.body() != null) {
                    ApiViewModel.campaignLiveData(ApiViewModel.this).postValue(response.body());
                } else {
                    ApiViewModel.campaignLiveData(ApiViewModel.this).postValue(null);
                }
            }
        });
    }

    /**
     * Besides posting, logs the campaign count on success and the error message on failure.
     */
    public void fetchCampaigns() {
        this.apiRepository.getApiService().getCampaigns().enqueue(new Callback<Campaigns>() {
            @Override
            public void onFailure(Call<Campaigns> call, Throwable t) {
                ApiViewModel.campaignsLiveData(ApiViewModel.this).postValue(null);
                Log.d(ApiViewModel.getTag(), "fetchCampaigns error: " + t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<Campaigns> call, Response<Campaigns> response) {
                if (response.body() != null) {
                    // Calls size on getCampaigns directly, so the list inside a non-null body must
                    // itself be non-null here.
                    Log.d(ApiViewModel.getTag(), "fetchCampaigns: " + response.body().getCampaigns().size());
                    ApiViewModel.campaignsLiveData(ApiViewModel.this).postValue(response.body());
                    // Returns early, so the null post below runs only when the body is empty.
                    return;
                }
                ApiViewModel.campaignsLiveData(ApiViewModel.this).postValue(null);
            }
        });
    }

    /**
     * Follows the same pattern for categories: it posts the body, or null after a failure or an
     * empty body.
     */
    public void fetchCategories() {
        this.apiRepository.getApiService().getCategories().enqueue(new Callback<Categories>() {
            @Override
            public void onFailure(Call<Categories> call, Throwable t) {
                ApiViewModel.categoriesLiveData(ApiViewModel.this).postValue(null);
            }

            @Override
            public void onResponse(Call<Categories> call, Response<Categories> response) {
                if (response.body() != null) {
                    ApiViewModel.categoriesLiveData(ApiViewModel.this).postValue(response.body());
                } else {
                    ApiViewModel.categoriesLiveData(ApiViewModel.this).postValue(null);
                }
            }
        });
    }
}
