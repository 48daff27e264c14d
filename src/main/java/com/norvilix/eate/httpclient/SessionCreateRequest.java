package com.norvilix.eate.httpclient;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import androidx.annotation.Keep;

import java.util.LinkedList;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@JsonInclude(Include.NON_NULL)
@Keep
@Data
public class SessionCreateRequest {
    @JsonProperty("product_id")
    final UUID productId;

    @JsonProperty("server_id")
    final UUID serverId;

    /**
     * Filled from makeSchedHints, which gives null when there are no hints.
     */
    @JsonProperty("sched_hints")
    final String schedHints;

    /**
     * Joins location and trial research flag in one request property.
     *
     * @param userGeo       nulls are handled politely
     * @return the hints joined with "&amp;", or null when there are none
     */
    public static String makeSchedHints(UserGeo userGeo, boolean trialResearch) {
        LinkedList<String> schedHints = new LinkedList<>();

        // Location hints are only added when both latitude and longitude are known
        if (userGeo != null && userGeo.getLatitude() != null && userGeo.getLongitude() != null) {
            // Example: latitude 55.7, longitude 37.6 and no radius give
            // "latitude=55.7&longitude=37.6&radius=40076000"; values are not URL-encoded.
            final String hint1 = "latitude=" + userGeo.latitude, hint2 = "longitude=" + userGeo.longitude;
            // A missing radius falls back to 40076000, covering the whole globe
            final String hint3 = "radius=" + (userGeo.radius == null ? 40076000 : userGeo.radius);
            schedHints.add(hint1);
            schedHints.add(hint2);
            schedHints.add(hint3);
        }

        // Added after any location hints; when there is no location it becomes the only hint.
        if (trialResearch) schedHints.add("server_group_event=play_on_norvilix");

        // Null rather than an empty string when no hint applies.
        if (schedHints.isEmpty()) return null;
        else {
            return schedHints
                    .stream()
                    .collect(Collectors.joining("&"));
        }
    }
}
