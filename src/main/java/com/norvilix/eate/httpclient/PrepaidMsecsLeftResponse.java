package com.norvilix.eate.httpclient;

import N0.I_2;
import N0.x_2;
import lombok.Data;

@Data
@x_2(ignoreUnknown = true)
@c.a
public class PrepaidMsecsLeftResponse {

    @I_2("prepaid_get_msecs_left")
    public Number prepaidGetMsecsLeft;

    public int prepaidMinutesLeft() {
        // 150000 ms gives 3 minutes, since 2.5 rounds up; a null value throws.
        return (int) Math.round(prepaidGetMsecsLeft.doubleValue() / 60 / 1000);
    }

}
