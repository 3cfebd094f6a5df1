/*
 * Holds the four strings that identify an account, fixed at construction; only the domain is
 * exposed, through a getter that subclasses may override.
 */
package app.account;

public class AccountInfo {
    private String userName;
    private String domain;
    private String ticket;
    private String serverAddress;

    public AccountInfo(String userName, String domain, String ticket, String serverAddress) {
        this.userName = userName;
        this.domain = domain;
        this.ticket = ticket;
        this.serverAddress = serverAddress;
    }

    public String getDomain() {
        return domain;
    }
}
