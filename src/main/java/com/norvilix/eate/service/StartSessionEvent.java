package com.norvilix.eate.service;

import com.norvilix.eate.httpclient.ProductResponse;
import com.norvilix.eate.httpclient.ServerResponse;
import com.norvilix.eate.httpclient.UserGeo;

import java.io.Serializable;
import java.util.UUID;

import lombok.Data;

import org.parceler.Parcel;

/**
 * Fields stay package-private so StartSessionEvent$$Parcelable can read and assign them directly.
 */
@Parcel
@Data
public class StartSessionEvent implements Serializable {
    UUID token;
    UUID clientId;
    ProductResponse productResponse;
    ServerResponse serverResponse;
    boolean isTrial;
    UserGeo userGeo;
    boolean forceTest;
    boolean force;
    UUID sessionId;
    UUID sessionToken;

}
