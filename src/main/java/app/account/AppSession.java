/*
 * Abstract holder that bundles an account, its request settings and a Volley request queue, all
 * set once in the constructor and handed out through getters to the code sharing the session.
 */
package app.account;

import com.android.volley.RequestQueue;

import app.network.RequestConfig;

public abstract class AppSession {

    private AccountInfo account;
    private RequestConfig cache;
    private RequestQueue requestQueue;

    public AppSession(AccountInfo account, RequestConfig cache, RequestQueue requestQueue) {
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

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
