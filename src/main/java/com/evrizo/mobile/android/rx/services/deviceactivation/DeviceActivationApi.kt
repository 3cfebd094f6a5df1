/*
 * Wraps three device-activation HTTP calls as suspend functions over the Volley request queue that
 * AppSession holds. Each call normalizes the host, builds a URI through ActivationUrls, sends one
 * request with a 30-second no-retry policy and the "ignoreAuthHeader" tag, and resumes the
 * coroutine from the Volley listener. A success gives a DeviceActivationResult with the parsed
 * info (or none for the status check) and true. A failure gives a DeviceActivationException mapped
 * from the HTTP status and false, so errors come back in the result rather than being thrown.
 */
package com.evrizo.mobile.android.rx.services.deviceactivation

import app.account.AppSession
import app.account.DefaultCacheConfig
import app.account.StoredAccountInfo
import android.net.Uri
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.evrizo.mobile.android.ApiUrls
import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.rx.services.deviceactivation.model.DeviceActivationInfo
import com.evrizo.mobile.android.rx.services.deviceactivation.model.DeviceActivationResult
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.network.GsonObjectRequest
import app.network.StringRequest
import app.network.VolleyManager

object DeviceActivationApi : AppSession(StoredAccountInfo(), DefaultCacheConfig(), VolleyManager.getInstance(EvrizoApplication.getInstance()).requestQueue) {

    suspend fun requestActivationCode(
        host: String,
        uid: String,
        instanceId: String,
        deviceType: String,
        activationCode: String
    ): DeviceActivationResult {
        // The caller stays suspended until one Volley listener calls resume; resuming the same
        // continuation a second time would throw IllegalStateException.
        return suspendCoroutine { continuation ->
            val urls = ActivationUrls(normalizeHost(host))
            // The URI carries uid, instanceId, deviceType and activationCode as encoded query
            // parameters on the base activation URI.
            val requestUri = urls.buildRequestActivationCodeUri(uid, instanceId, deviceType, activationCode)
            val request = GsonObjectRequest(
                Request.Method.POST,
                requestUri.toString(),
                DeviceActivationInfo::class.java,
                { info ->
                    continuation.resume(DeviceActivationResult(info, null, true))
                },
                { error ->
                    val mapped = mapError(error)
                    continuation.resume(DeviceActivationResult(null, mapped, false))
                }
            )
            // The policy is created fresh for each request, so requests share no retry state.
            request.retryPolicy = createRetryPolicy()
            // The same tag string is set on all three requests, and nothing in this object reads
            // it.
            request.tag = "ignoreAuthHeader"
            requestQueue.add(request)
        }
    }

    suspend fun activateWithVerificationCode(
        host: String,
        uid: String,
        instanceId: String,
        deviceType: String,
        password: String,
        verificationCode: String
    ): DeviceActivationResult {
        return suspendCoroutine { continuation ->
            val urls = ActivationUrls(normalizeHost(host))
            // The password and verification code travel as query parameters of the POST URL, not
            // in a request body.
            val requestUri = urls.buildActivationUri(uid, instanceId, deviceType, password, verificationCode)
            val request = GsonObjectRequest(
                Request.Method.POST,
                requestUri.toString(),
                DeviceActivationInfo::class.java,
                { info ->
                    continuation.resume(DeviceActivationResult(info, null, true))
                },
                { error ->
                    val mapped = mapError(error)
                    continuation.resume(DeviceActivationResult(null, mapped, false))
                }
            )
            request.retryPolicy = createRetryPolicy()
            request.tag = "ignoreAuthHeader"
            requestQueue.add(request)
        }
    }

    suspend fun checkActivationStatus(
        host: String,
        uid: String,
        instanceId: String,
        deviceType: String
    ): DeviceActivationResult {
        return suspendCoroutine { continuation ->
            val urls = ActivationUrls(normalizeHost(host))
            val requestUri = urls.buildQueryUri(uid, instanceId, deviceType)
            // The response text is ignored, so any response Volley treats as a success counts as
            // activated, with no info attached.
            val request = StringRequest(
                Request.Method.GET,
                requestUri.toString(),
                { _ ->
                    continuation.resume(DeviceActivationResult(null, null, true))
                },
                { error ->
                    error?.let {
                        // A failed status check is mapped to an error type in the same way as the
                        // two POST calls.
                        continuation.resume(
                            DeviceActivationResult(
                                null,
                                mapError(error),
                                false
                            )
                        )
                    }
                }
            )
            request.retryPolicy = createRetryPolicy()
            request.tag = "ignoreAuthHeader"
            requestQueue.add(request)
        }
    }

    private fun createRetryPolicy(): RetryPolicy {
        // Thirty seconds converts to 30000 ms, which fits in an Int.
        val timeoutMs = TimeUnit.SECONDS.toMillis(30).toInt()
        // Zero max retries means Volley makes a single attempt, so the 1.0 backoff multiplier
        // never takes effect.
        return DefaultRetryPolicy(
            timeoutMs,
            0,
            1.0f
        )
    }

    private fun normalizeHost(host: String): String {
        val prefixed = when {
            host.startsWith("http") -> host
            else -> "https://$host"
        }
        return prefixed.removeSuffix("/")
    }

    private fun mapError(error: VolleyError): DeviceActivationException {
        // With no network response, as on a timeout or a lost connection, the error type is OTHER.
        val response = error.networkResponse ?: return DeviceActivationException(DeviceActivationException.ErrorType.OTHER)
        val status = response.statusCode
        return when {
            status == 0 -> DeviceActivationException(DeviceActivationException.ErrorType.UNKNOWN)
            status == 400 -> DeviceActivationException(DeviceActivationException.ErrorType.BAD_REQUEST)
            status == 401 -> DeviceActivationException(DeviceActivationException.ErrorType.VERIFICATION_CODE_REQUIRED)
            // Both 403 and 404 map to INVALID_NUMBER, so callers cannot tell them apart.
            status == 403 || status == 404 -> DeviceActivationException(DeviceActivationException.ErrorType.INVALID_NUMBER)
            else -> DeviceActivationException(DeviceActivationException.ErrorType.OTHER)
        }
    }

    /**
     * Builds every request URI from the host it is given, using Uri.Builder to encode the query
     * values.
     */
    private class ActivationUrls(private val host: String) {

        fun buildRequestActivationCodeUri(
            uid: String,
            instanceId: String,
            deviceType: String,
            activationCode: String
        ): Uri {
            // This reuses the status-query URI and adds activationCode as a fourth parameter, so
            // both URIs share the uid, instanceId and deviceType encoding.
            return buildQueryUri(uid, instanceId, deviceType)
                .buildUpon()
                .appendQueryParameter("activationCode", activationCode)
                .build()
        }

        fun buildActivationUri(
            uid: String,
            instanceId: String,
            deviceType: String,
            password: String,
            verificationCode: String
        ): Uri {
            // Adds the "basic" path segment before the query parameters, so the activation call
            // goes to a different path than the other two calls.
            return getBaseUri()
                .buildUpon()
                .appendPath("basic")
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("instanceId", instanceId)
                .appendQueryParameter("deviceType", deviceType)
                .appendQueryParameter("password", password)
                .appendQueryParameter("verificationCode", verificationCode)
                .build()
        }

        fun buildQueryUri(
            uid: String,
            instanceId: String,
            deviceType: String
        ): Uri {
            return getBaseUri()
                .buildUpon()
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("instanceId", instanceId)
                .appendQueryParameter("deviceType", deviceType)
                .build()
        }

        fun getBaseUri(): Uri {
            // The base URI is taken from ApiUrls on every call, using the host that normalizeHost
            // has already processed.
            return ApiUrls.getDeviceActivationUri(host)
        }
    }
}
