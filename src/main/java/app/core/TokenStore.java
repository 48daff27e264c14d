package app.core;

/**
 * Keeps the auth token. MyApplication implements it and stores the token under "X-Auth-Token";
 * null clears it.
 */
public interface TokenStore {
    void saveAuthToken(String token);
}
