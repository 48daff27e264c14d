/*
 * Maps the account JSON into public fields, ignoring unknown keys, and derives two values from
 * them: the whole minutes of trial time left and whether the account counts as a trial.
 */
package com.norvilix.eate.httpclient;

import androidx.annotation.Keep;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;
import java.util.UUID;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class MyAccountResponse {

    @JsonProperty("uuid")
    public UUID clientId;

    public String name;

    public List<String> emails;

    @JsonProperty("trial_msecs_left")
    public Number trialMillisecondsLeft;

    @JsonProperty("primary_qiwi_bankcard_id")
    public String primaryQiwiBankcardId;

    @JsonProperty("use_mts_billing")
    public Boolean useMtsBilling;

    @JsonProperty("use_subscription")
    public Boolean useSubscription;

    @JsonProperty("use_prepaid")
    public Boolean usePrepaid;

    public int trialMinutesLeft() {
        // Rounds to the nearest minute: 90000 ms gives 1.5, which rounds to 2. A null value
        // throws.
        return (int) Math.round(trialMillisecondsLeft.doubleValue() / 60 / 1000);
    }

    public boolean isTrial() {
        // A trial only when no bank card id is set and all three flags are false. Any null flag
        // throws on unboxing.
        return primaryQiwiBankcardId == null && !useMtsBilling && !usePrepaid && !useSubscription;
    }

}
