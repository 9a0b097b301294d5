package fi.brataza.androidapp.google.network;

import android.content.Context;

import fi.brataza.androidapp.google.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the client of the app's web API on the address of the api_url resource
 */
public class ApiRepository {

    private final ApiService apiService;

    public ApiRepository(Context context) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }
}
