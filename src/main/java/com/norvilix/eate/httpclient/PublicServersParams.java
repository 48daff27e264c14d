package com.norvilix.eate.httpclient;

import N0.B_2;
import N0.z_2;

import annotation.MarkerAnnotation;

import java.util.List;
import java.util.UUID;

import lombok.Data;

@Data
@B_2(z_2.NON_NULL)
@MarkerAnnotation
public class PublicServersParams
{
    String freeToPlay;
    String license;
    Integer limit;
    Integer offset;
    List<UUID> products;
    /**
     * published starts as true, so a new params object always sends it unless changed.
     */
    Boolean published = true;
    String requiredAccount;
    String stationNameOrDescription;
    String stationStatus;
    public UserGeo geo;
}
