/*
 * Holds the client credentials, organisation id, mode, endpoint URLs and linked organisations, and
 * moves them between Android components as a Parcelable. Callers fill it through setters,
 * writeToParcel flattens it, and CREATOR rebuilds it through the Parcel constructor. Equality
 * looks only at the eight string fields.
 */
package com.evrizo.mobile.android.belrazo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import api.model.LinkedOrganisation;

/**
 * Credentials and endpoint URLs. The Parcel constructor reads the eight strings and the linked
 * organisations in the order writeToParcel writes them, so both must change together.
 */
public class BelrazoCredentialsDTO implements Parcelable {
    private String clientId;
    private String clientSecret;
    private String orgId;
    private String mode;
    private String appUrl;
    private String wssUrl;
    private String apiUrl;
    private String jsUrl;
    /**
     * May be null or empty, and the parcel keeps the two apart: -1 is written for null and 0 for
     * an empty list.
     */
    private List<LinkedOrganisation> linkedOrganisations;

    public void setWssUrl(String wssUrl) {
        this.wssUrl = wssUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getClientId() {
        return clientId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * Each string is compared with TextUtils.equals, so two nulls count as equal but null and ""
     * do not. The linked organisations are left out, so two objects that differ only in that list
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BelrazoCredentialsDTO) {
            BelrazoCredentialsDTO dto = (BelrazoCredentialsDTO)obj;
            if(!TextUtils.equals(clientId, dto.getClientId())) {
                return false;
            }
            if(!TextUtils.equals(clientSecret, dto.getClientSecret())) {
                return false;
            }
            if(!TextUtils.equals(orgId, dto.getOrgId())) {
                return false;
            }
            if(!TextUtils.equals(mode, dto.getMode())) {
                return false;
            }
            if(!TextUtils.equals(appUrl, dto.getAppUrl())) {
                return false;
            }
            if(!TextUtils.equals(wssUrl, dto.getWssUrl())) {
                return false;
            }
            if(!TextUtils.equals(apiUrl, dto.getApiUrl())) {
                return false;
            }
            if(!TextUtils.equals(jsUrl, dto.getJsUrl())) {
                return false;
            }
            return true;
        }
        return false;
    }

    public String getJsUrl() {
        return jsUrl;
    }

    public String getOrgId() {
        return orgId;
    }

    public List<LinkedOrganisation> getLinkedOrganisations() {
        return linkedOrganisations;
    }

    public String getMode() {
        return mode;
    }

    public String getWssUrl() {
        return wssUrl;
    }

    /**
     * False both when clientId is null and when it is the empty string.
     */
    public boolean hasClientId() {
        return !TextUtils.isEmpty(clientId);
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setJsUrl(String jsUrl) {
        this.jsUrl = jsUrl;
    }

    public void setLinkedOrganisations(List<LinkedOrganisation> linkedOrganisations) {
        this.linkedOrganisations = linkedOrganisations;
    }

    /**
     * The list is printed with its own toString, and prints null when the list was never set.
     */
    @Override
    public String toString() {
        return "BelrazoCredentialsDTO{" +
                "clientId='" + clientId + '\'' +
                ", clientSecret='" + clientSecret + '\'' +
                ", orgId='" + orgId + '\'' +
                ", mode='" + mode + '\'' +
                ", appUrl='" + appUrl + '\'' +
                ", wssUrl='" + wssUrl + '\'' +
                ", apiUrl='" + apiUrl + '\'' +
                ", jsUrl='" + jsUrl + '\'' +
                ", linkedOrganisationsList=" + linkedOrganisations +
                '}';
    }

    /**
     * Writes eight strings in a fixed order, then the linked organisations: their count (-1 for
     * null) and each one's org id and domain. If a field is added, it must go in the same position
     * here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clientId);
        dest.writeString(this.clientSecret);
        dest.writeString(this.orgId);
        dest.writeString(this.mode);
        dest.writeString(this.appUrl);
        dest.writeString(this.wssUrl);
        dest.writeString(this.apiUrl);
        dest.writeString(this.jsUrl);
        // The -1 marker lets the reader restore null rather than an empty list.
        if (this.linkedOrganisations == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.linkedOrganisations.size());
            for (LinkedOrganisation organisation : this.linkedOrganisations) {
                // Only the collaboration org id and the domain of each organisation are written,
                // two strings per entry, so a list of three adds six strings after the count.
                dest.writeString(organisation.getCollaborationOrgId());
                dest.writeString(organisation.getDomain());
            }
        }
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Leaves every field null until the setters run.
     */
    public BelrazoCredentialsDTO() {
    }

    protected BelrazoCredentialsDTO(Parcel in) {
        this.clientId = in.readString();
        this.clientSecret = in.readString();
        this.orgId = in.readString();
        this.mode = in.readString();
        this.appUrl = in.readString();
        this.wssUrl = in.readString();
        this.apiUrl = in.readString();
        this.jsUrl = in.readString();
        int organisationCount = in.readInt();
        // A negative count means null was written, so the list stays null. For a count of 2, four
        // strings are read: the id, then the domain, for each entry.
        if (organisationCount >= 0) {
            this.linkedOrganisations = new ArrayList<>(organisationCount);
            for (int i = 0; i < organisationCount; i++) {
                // A fresh LinkedOrganisation is built for each entry, so after the round trip only
                // its id and domain are set.
                LinkedOrganisation organisation = new LinkedOrganisation();
                organisation.setCollaborationOrgId(in.readString());
                organisation.setDomain(in.readString());
                this.linkedOrganisations.add(organisation);
            }
        }
    }

    /**
     * Parcel uses this to rebuild instances through the protected constructor, and to size arrays
     * of this type.
     */
    public static final Creator<BelrazoCredentialsDTO> CREATOR = new Creator<BelrazoCredentialsDTO>() {
        @Override
        public BelrazoCredentialsDTO createFromParcel(Parcel source) {
            return new BelrazoCredentialsDTO(source);
        }

        @Override
        public BelrazoCredentialsDTO[] newArray(int size) {
            return new BelrazoCredentialsDTO[size];
        }
    };
}
