package com.evrizo.mobile.android.belrazo.push.model;

import wb.a_2;
import wb.c_2;

/**
 * Holds clientId and clientType, neither of which has a getter.
 */
public class OauthClient {

    @c_2("client_id")
    @a_2
    private String clientId;
    @c_2("client_type")
    @a_2
    private Integer clientType;

}
