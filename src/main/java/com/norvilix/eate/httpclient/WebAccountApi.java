package com.norvilix.eate.httpclient;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface WebAccountApi {
    /**
     * Returns Void, so success has no body to read. Credentials go as separate username and
     * password fields.
     */
    @POST("/login")
    @FormUrlEncoded
    Call<Void> login(
            @Field("username") String username,
            @Field("password") String password
    );

    @GET("/getmyaccount")
    Call<MyWebAccountResponse> getMyWebAccount();
}
