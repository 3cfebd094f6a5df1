package app.account;

import com.android.volley.j_2;

import app.network.RequestConfig;

/**
 * Bundles the account, request config and request queue given at construction; each getter returns
 * that same reference.
 */
public abstract class AppSession {

    private AccountInfo account;
    private RequestConfig cache;
    private j_2 requestQueue;

    public AppSession(AccountInfo account, RequestConfig cache, j_2 requestQueue) {
        this.account = account;
        this.cache = cache;
        this.requestQueue = requestQueue;
    }

    public RequestConfig getCache() {
        return cache;
    }

    public AccountInfo getAccount() {
        return account;
    }

    public j_2 getRequestQueue() {
        return requestQueue;
    }
}
