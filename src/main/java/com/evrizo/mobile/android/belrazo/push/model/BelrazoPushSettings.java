package com.evrizo.mobile.android.belrazo.push.model;

import java.util.List;

import wb.a_2;
import wb.c_2;

/**
 * getClients returns the list field itself, which is null until populated, not an empty list.
 */
public class BelrazoPushSettings {

    @c_2("client")
    @a_2
    private List<Client> client = null;
    @c_2("configuration_version")
    @a_2
    private String configurationVersion;
    @c_2("project_info")
    @a_2
    private ProjectInfo projectInfo;

    public List<Client> getClients() {
        return client;
    }

    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }
}
