package com.norvilix.eate.httpclient;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import java.util.List;
import java.util.UUID;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Each {name} in a path pairs with the @Path parameter of the same name. Renaming only one side
 * breaks that pairing.
 */
public interface NorvilixApi {
    @POST("/accounting/activation/start")
    Call<StartActivationResponse> startActivation(
            @Body HwInfo hwInfo
    );

    @GET("/accounting/activation/poll")
    Call<PollActivationResponse> pollActivation(
            @Query("activationId") UUID activationId,
            @Query("code") String code
    );

    @GET("/accounting/prepaid/prepaid_msecs_left/{accountId}")
    Call<PrepaidMsecsLeftResponse> getPrepaidMsecsLeft(
            @Path("accountId") UUID accountId
    );

    @GET("/accounting/myaccount")
    Call<MyAccountResponse> getMyAccount();

    @GET("/product-manager/product/listFull2")
    Call<List<ProductResponse>> listProducts(
            @Query("limit") Integer limit
    );

    @GET("/session-manager/endpoints/{sessionId}")
    Call<EndpointsResponse> getEndpoints(
            @Path("sessionId") UUID sessionId
    );

    /**
     * Both arguments are UUIDs, the first filling sessionId and the second serverId, so swapped
     * arguments still compile.
     */
    @PUT("/session-manager/sessions/{sessionId}/start_handshake/{serverId}")
    Call<SessionsResponse> startHandshake(
            @Path("sessionId") UUID sessionId,
            @Path("serverId") UUID serverId
    );

    @POST("/session-manager/copy/{sessionId}")
    Call<SessionsResponse> copySession(
            @Path("sessionId") UUID sessionId
    );

    @PUT("/session-manager/sessions/{sessionId}/stop")
    Call<SessionsResponse> stopSession(
            @Path("sessionId") UUID sessionId
    );

    /**
     * Three UUIDs in the order client, merchant, server. The compiler cannot catch them passed out
     * of order.
     */
    @GET("/session-manager/sessions")
    Call<SessionsResponse> listSessions(
            @Query("client_id") UUID clientId,
            @Query("merchant_id") UUID merchantId,
            @Query("server_id") UUID serverId,
            @Query("status") String status,
            @Query("limit") Integer limit
    );

    @PUT("/session-manager/sessions/{sessionId}/abort")
    Call<SessionsResponse> abortSession(
            @Path("sessionId") UUID sessionId,
            @Body SessionAbortRequest sessionAbortRequest
    );

    @POST("/session-manager/sessions")
    Call<SessionsResponse> createSession(
            @Body SessionCreateRequest sessionCreateRequest
    );

    @POST("/session-manager/sessions/test")
    Call<SessionsResponse> createTestSession(
            @Body SessionCreateRequest sessionCreateRequest
    );

    @PUT("/session-manager/sessions/{sessionId}/register_client_heartbeat")
    Call<SessionsResponse> registerClientHeartbeat(
            @Path("sessionId") UUID sessionId
    );

    @PUT("/session-manager/sessions/{sessionId}/activate")
    Call<SessionsResponse> activateSession(
            @Path("sessionId") UUID sessionId
    );

    /**
     * Latitude, longitude and radius are Number, matching the fields of UserGeo.
     */
    @GET("/server-manager/serverproduct/servercount/{productId}")
    Call<Integer> getServerCount(
            @Path("productId") UUID productId,
            @Query("latitude") Number latitude,
            @Query("longitude") Number longitude,
            @Query("radius") Number radius,
            @Query("server_group_event") String serverGroupEvent
    );

    /**
     * The no_products=true query is fixed in the path, so every call sends it alongside the body.
     */
    @POST("/server-manager/servers/public/web?no_products=true")
    Call<List<ServerResponse>> getPublicServers(
            @Body PublicServersParams publicServersParams
    );

    @GET("/server-manager/servers/{serverId}")
    Call<ServerResponse> getServer(
            @Path("serverId") UUID serverId
    );

    /**
     * The first UUID fills sessionId and the second fills token.
     */
    @POST("/server-manager/sessiontoken")
    Call<SessionsResponse> updateSessionToken(
            @Query("sessionId") UUID sessionId,
            @Query("token") UUID token
    );

    /**
     * Renew and verify take the same RenewProxyTokenParams body and both return TokenResponse.
     */
    @POST("/token-verifier/renewProxyToken")
    Call<TokenResponse> renewProxyToken(
            @Body RenewProxyTokenParams params
    );

    @POST("/token-verifier/verifyProxyToken")
    Call<TokenResponse> verifyProxyToken(
            @Body RenewProxyTokenParams params
    );
}
