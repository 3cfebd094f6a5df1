package com.evrizo.mobile.android.belrazo.push.model;

import java.util.List;

import wb.a_2;
import wb.c_2;

/**
 * Both fields start unset, and the list stays null unless populated.
 */
public class AppinviteService {

    @c_2("status")
    @a_2
    private Integer status;
    @c_2("other_platform_oauth_client")
    @a_2
    private List<Object> otherPlatformOauthClient = null;

}
