package com.norvilix.eate.httpclient;

import androidx.annotation.Keep;

import lombok.Data;

import org.parceler.Parcel;

/**
 * Fields stay package-private because UserGeo$$Parcelable, in this package, reads and assigns them
 * directly.
 */
@Data
@Parcel
@Keep
public class UserGeo {

    Number latitude;
    Number longitude;
    Number radius;
}
