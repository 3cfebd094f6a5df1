package api.model;

/**
 * An organisation linked to the user's one for collaboration: its collaboration org id and its
 * domain.
 */
public class LinkedOrganisation {

    private String collaborationOrgId;
    private String domain;

    public String getCollaborationOrgId() {
        return collaborationOrgId;
    }

    public void setCollaborationOrgId(String collaborationOrgId) {
        this.collaborationOrgId = collaborationOrgId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
