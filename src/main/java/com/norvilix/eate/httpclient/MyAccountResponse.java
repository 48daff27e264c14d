package com.norvilix.eate.httpclient;

import N0.I_2;
import N0.x_2;
import lombok.Data;

import java.util.List;
import java.util.UUID;

@Data
@x_2(ignoreUnknown = true)
@c.a
public class MyAccountResponse {

    @I_2("uuid")
    public UUID clientId;

    public String name;

    public List<String> emails;

    @I_2("trial_msecs_left")
    public Number trialMillisecondsLeft;

    @I_2("primary_qiwi_bankcard_id")
    public String primaryQiwiBankcardId;

    @I_2("use_mts_billing")
    public Boolean useMtsBilling;

    @I_2("use_subscription")
    public Boolean useSubscription;

    @I_2("use_prepaid")
    public Boolean usePrepaid;

    public int trialMinutesLeft() {
        // Rounds to the nearest minute, so 90000 ms gives 2 (1.5 rounds up); a null value throws.
        return (int) Math.round(trialMillisecondsLeft.doubleValue() / 60 / 1000);
    }

    public boolean isTrial() {
        // True only with no bankcard and all three flags false; a null flag throws on unboxing.
        return primaryQiwiBankcardId == null && !useMtsBilling && !usePrepaid && !useSubscription;
    }

}
