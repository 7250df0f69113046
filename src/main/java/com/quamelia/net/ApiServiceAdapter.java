package com.quamelia.net;

import retrofit.RestAdapter;

public class ApiServiceAdapter {

    /** The API on the vendor server, with Retrofit's default HTTP client. */
    public static ApiService getInstanceWithoutClient() {
        return new RestAdapter.Builder()
                .setEndpoint(NetUtils.getServerUrl())
                .build()
                .create(ApiService.class);
    }
}
