package com.melsabex.aline.Network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The Retrofit client for ApiInterface. String bodies go out as they are, replies are parsed into
 * the Models. The system property aline.api.url replaces the base URL (it ends with a slash).
 */
public class ApiClient {
    public static final String BASE_URL = "https://app.radio-station.example/api/";

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("aline.api.url", BASE_URL))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
