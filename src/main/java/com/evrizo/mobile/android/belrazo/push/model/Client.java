package com.evrizo.mobile.android.belrazo.push.model;

import java.util.List;

import wb.a_2;
import wb.c_2;

/**
 * oauthClient and apiKey start as null, so getApiKeys can return null. Check it before iterating.
 */
public class Client {

    @c_2("client_info")
    @a_2
    private ClientInfo clientInfo;
    @c_2("oauth_client")
    @a_2
    private List<OauthClient> oauthClient = null;
    @c_2("api_key")
    @a_2
    private List<ApiKey> apiKey = null;
    @c_2("services")
    @a_2
    private Services services;

    public List<ApiKey> getApiKeys() {
        return apiKey;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }
}
