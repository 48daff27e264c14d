/*
 * Collects optional filter and paging values for serialization by Jackson. Include.NON_NULL leaves
 * null fields out of the output, so only the values that are set are sent.
 */
package com.norvilix.eate.httpclient;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import androidx.annotation.Keep;

import java.util.List;
import java.util.UUID;

import lombok.Data;

@Data
@JsonInclude(Include.NON_NULL)
@Keep
public class PublicServersParams
{
    String freeToPlay;
    String license;
    Integer limit;
    Integer offset;
    List<UUID> products;
    /**
     * published starts as true, so it is sent unless set to null.
     */
    Boolean published = true;
    String requiredAccount;
    String stationNameOrDescription;
    String stationStatus;
    public UserGeo geo;
}
