/*
 * Reads the prepaid milliseconds left from the JSON and converts them to whole minutes.
 */
package com.norvilix.eate.httpclient;

import androidx.annotation.Keep;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class PrepaidMsecsLeftResponse {

    @JsonProperty("prepaid_get_msecs_left")
    public Number prepaidGetMsecsLeft;

    public int prepaidMinutesLeft() {
        // Rounds to the nearest minute: 150000 ms is 2.5 minutes, which rounds to 3. A null value
        // throws.
        return (int) Math.round(prepaidGetMsecsLeft.doubleValue() / 60 / 1000);
    }

}
