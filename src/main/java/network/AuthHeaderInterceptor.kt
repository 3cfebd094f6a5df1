/*
 * An OkHttp interceptor that sets User-Agent on every request and also sets Authorization from
 * ApiUrls.getAuthorizationHeader(), unless the request's tag opts out. header() replaces any
 * existing value of the same name.
 */
package network

import com.evrizo.mobile.android.ApiUrls
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthHeaderInterceptor(private val userAgent: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest: Request = chain.request()
        // The tag is compared with equals, so only a tag equal to this exact string skips the
        // Authorization header.
        val newRequest: Request = if (originalRequest.tag() == "ignoreAuthHeader") {
            originalRequest.newBuilder()
                .header("User-Agent", userAgent)
                .build()
        } else {
            val builder = originalRequest.newBuilder()
                .header("User-Agent", userAgent)
            val auth = ApiUrls.getAuthorizationHeader()
            builder.header("Authorization", auth)
                .build()
        }
        return chain.proceed(newRequest)
    }

}
