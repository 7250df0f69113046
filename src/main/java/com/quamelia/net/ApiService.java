/*
 * Retrofit interface: registerDevice posts its four values as a form to /app/register and reports
 * the outcome asynchronously through the callback.
 */
package com.quamelia.net;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** The vendor server's API. */
public interface ApiService {

    @FormUrlEncoded
    @POST("/app/register")
    void registerDevice(@Field("regId") String regId, @Field("package") String packageName,
                        @Field("version") String version, @Field("deviceId") String deviceId,
                        Callback<Response> callback);
}
