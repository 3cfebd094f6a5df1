/*
 * Each call builds a new client on the shared base client's pool, adding the auth interceptor and
 * allowing only RESTRICTED_TLS connections.
 */
package network

import com.evrizo.mobile.android.AppUtils
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

object HttpClientProvider {
    private val client = OkHttpClient()

    fun buildHttpClient(): OkHttpClient {
        return client.newBuilder()
            .addInterceptor(AuthHeaderInterceptor(AppUtils.getUserAgentString()))
            .connectionSpecs(listOf(ConnectionSpec.RESTRICTED_TLS))
            .build()
    }
}
