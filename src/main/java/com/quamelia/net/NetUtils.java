package com.quamelia.net;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** The vendor server: the system property server.url, else the vendor's own address. */
    public static String getServerUrl() {
        return System.getProperty("server.url", "https://apps.vendor.example");
    }

    /** The body of a GET, or null when there is none (no network, an error status). */
    public static String executeGetRequest(String url) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
