package com.norvilix.eate.httpclient;

import M2.o_2;
import M2.p_2;
import M2.s_2;
import M2.t_2;

import java.util.List;
import java.util.UUID;

/**
 * Each {name} in a path pairs with the s_2 parameter of the same name. Renaming only one side
 * breaks that pairing.
 */
public interface NorvilixApi {
    @o_2("/accounting/activation/start")
    K2.e_2<StartActivationResponse> startActivation(
            @M2.a HwInfo str
    );

    @M2.f("/accounting/activation/poll")
    K2.e_2<PollActivationResponse> pollActivation(
            @t_2("activationId") UUID id,
            @t_2("code") String code
    );

    @M2.f("/accounting/prepaid/prepaid_msecs_left/{accountId}")
    K2.e_2<PrepaidMsecsLeftResponse> getPrepaidMsecsLeft(
            @s_2("accountId") UUID id
    );

    @M2.f("/accounting/myaccount")
    K2.e_2<MyAccountResponse> getMyAccount();

    @M2.f("/product-manager/product/listFull2")
    K2.e_2<List<ProductResponse>> listProducts(
            @t_2("limit") Integer limit
    );

    @M2.f("/session-manager/endpoints/{sessionId}")
    K2.e_2<EndpointsResponse> getEndpoints(
            @s_2("sessionId") UUID id
    );

    /**
     * Both arguments are UUIDs, the first filling sessionId and the second serverId, so swapped
     * arguments still compile.
     */
    @p_2("/session-manager/sessions/{sessionId}/start_handshake/{serverId}")
    K2.e_2<SessionsResponse> startHandshake(
            @s_2("sessionId") UUID id,
            @s_2("serverId") UUID id2
    );

    @o_2("/session-manager/copy/{sessionId}")
    K2.e_2<SessionsResponse> copySession(
            @s_2("sessionId") UUID id
    );

    @p_2("/session-manager/sessions/{sessionId}/stop")
    K2.e_2<SessionsResponse> stopSession(
            @s_2("sessionId") UUID id
    );

    /**
     * Three UUIDs in the order client, merchant, server. The compiler cannot catch them passed out
     * of order.
     */
    @M2.f("/session-manager/sessions")
    K2.e_2<SessionsResponse> listSessions(
            @t_2("client_id") UUID id,
            @t_2("merchant_id") UUID id2,
            @t_2("server_id") UUID id3,
            @t_2("status") String str,
            @t_2("limit") Integer limit
    );

    @p_2("/session-manager/sessions/{sessionId}/abort")
    K2.e_2<SessionsResponse> abortSession(
            @s_2("sessionId") UUID id,
            @M2.a SessionAbortRequest sessionAbortRequest
    );

    @o_2("/session-manager/sessions")
    K2.e_2<SessionsResponse> createSession(
            @M2.a SessionCreateRequest sessionCreateRequest
    );

    @o_2("/session-manager/sessions/test")
    K2.e_2<SessionsResponse> createTestSession(
            @M2.a SessionCreateRequest sessionCreateRequest
    );

    @p_2("/session-manager/sessions/{sessionId}/register_client_heartbeat")
    K2.e_2<SessionsResponse> registerClientHeartbeat(
            @s_2("sessionId") UUID id
    );

    @p_2("/session-manager/sessions/{sessionId}/activate")
    K2.e_2<SessionsResponse> activateSession(
            @s_2("sessionId") UUID id
    );

    /**
     * Latitude, longitude and radius are Number, matching the fields of UserGeo.
     */
    @M2.f("/server-manager/serverproduct/servercount/{productId}")
    K2.e_2<Integer> getServerCount(
            @s_2("productId") UUID id,
            @t_2("latitude") Number num,
            @t_2("longitude") Number num2,
            @t_2("radius") Number num3,
            @t_2("server_group_event") String str
    );

    /**
     * The no_products=true query is fixed in the path, so every call sends it alongside the body.
     */
    @o_2("/server-manager/servers/public/web?no_products=true")
    K2.e_2<List<ServerResponse>> getPublicServers(
            @M2.a PublicServersParams publicServersParams
    );

    @M2.f("/server-manager/servers/{serverId}")
    K2.e_2<ServerResponse> getServer(
            @s_2("serverId") UUID id
    );

    /**
     * The first UUID fills sessionId and the second fills token.
     */
    @o_2("/server-manager/sessiontoken")
    K2.e_2<SessionsResponse> updateSessionToken(
            @t_2("sessionId") UUID id,
            @t_2("token") UUID id2
    );

    /**
     * Renew and verify take the same RenewProxyTokenParams body and both return TokenResponse.
     */
    @o_2("/token-verifier/renewProxyToken")
    K2.e_2<TokenResponse> renewProxyToken(
            @M2.a RenewProxyTokenParams token
    );

    @o_2("/token-verifier/verifyProxyToken")
    K2.e_2<TokenResponse> verifyProxyToken(
            @M2.a RenewProxyTokenParams token
    );
}
