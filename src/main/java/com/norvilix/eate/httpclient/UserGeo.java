package com.norvilix.eate.httpclient;

import annotation.MarkerAnnotation;

import lombok.Data;

import org.parceler.Parcel;

/**
 * Fields stay package-private because UserGeo$$Parcelable, in this package, reads and assigns them
 * directly.
 */
@Data
@Parcel
@MarkerAnnotation
public class UserGeo {

    Number latitude;
    Number longitude;
    Number radius;
}
