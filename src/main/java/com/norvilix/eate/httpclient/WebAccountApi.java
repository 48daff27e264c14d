package com.norvilix.eate.httpclient;

import M2.o_2;

public interface WebAccountApi {
    /**
     * Returns Void, so success has no body to read. Credentials go as separate username and
     * password fields.
     */
    @o_2("/login")
    @M2.e_2
    K2.e_2<Void> login(
            @M2.c_2("username") String str,
            @M2.c_2("password") String str2
    );

    @M2.f("/getmyaccount")
    K2.e_2<MyWebAccountResponse> getMyWebAccount();
}
