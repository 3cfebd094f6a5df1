/*
 * Wraps a diversion web service in two calling styles over one Volley request queue. The RxJava
 * methods queue a request on subscription, emit the response's "diversion-number" field if
 * present, then complete. The suspend methods each queue one request inside suspendCoroutine and
 * resume through a small listener class chosen for the result type. DiversionUris builds every URL
 * from ApiUrls.getDiversionUri, adding "rules" path segments or query parameters. Every request
 * gets the same retry policy from createRetryPolicy, and nothing is emitted or resumed until
 * Volley calls a listener.
 */
package diversion3

import app.account.AppSession
import app.account.DefaultCacheConfig
import app.account.StoredAccountInfo
import android.net.Uri
import android.text.TextUtils
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.evrizo.mobile.android.ApiUrls
import com.evrizo.mobile.android.EvrizoApplication
import com.evrizo.mobile.android.rx.services.diversion.model.Diversion
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.network.GsonObjectRequest
import app.network.JsonBodyRequest
import app.network.StringRequest
import app.network.VolleyManager
import org.json.JSONObject
import io.reactivex.ObservableEmitter
import io.reactivex.Observable

/**
 * As a Kotlin object there is a single instance, so all callers share the request queue built from
 * the VolleyManager instance for the application and passed to AppSession; every method below adds
 * its request to requestQueue.
 */
object DiversionService : AppSession(
    StoredAccountInfo(),
    DefaultCacheConfig(),
    VolleyManager.getInstance(EvrizoApplication.getInstance()).requestQueue
) {

    /**
     * Holds no state of its own; each URL it builds rereads the base URI.
     */
    private val uris = DiversionUris()

    // Public observable-based APIs
    fun submitDiversionObservable(phoneNumber: String): Observable<String> =
        Observable.create { emitter -> submitDiversion(phoneNumber, emitter) }

    /**
     * Observable.create runs its lambda once per subscription, so nothing is sent until subscribe
     * and each subscriber causes a separate GET.
     */
    fun fetchDiversionNumber(): Observable<String> =
        Observable.create { emitter -> loadDiversionNumber(emitter) }

    fun deleteDiversionObservable(): Observable<String> =
        Observable.create { emitter -> deleteDiversion(emitter) }

    // Internal helpers
    private fun submitDiversion(phoneNumber: String, emitter: ObservableEmitter<String>) {
        // The result is the base URI with two query parameters, for example
        // base?phoneNumber=<value>&activityScoped=true, with the value encoded by Uri.Builder.
        val url = uris.buildPhoneUri(phoneNumber).toString()
        // POST with an empty JSON object as the body; the outcome reaches the emitter only through
        // the two handlers below.
        val req = JsonBodyRequest(
            Request.Method.POST,
            url,
            JSONObject(),
            Response.Listener { response -> handleSubmitResponse(emitter, response) },
            Response.ErrorListener { error -> handleSubmitError(emitter, error) }
        ).apply { retryPolicy = createRetryPolicy() }

        // Returns at once; the emitter is driven later, when Volley delivers the response or error
        // to a listener.
        requestQueue.add(req)
    }

    private fun handleSubmitResponse(emitter: ObservableEmitter<String>, response: JSONObject?) {
        // A response without the key produces no item, yet the stream still completes, so
        // subscribers see an empty success rather than an error.
        response?.takeIf { it.has("diversion-number") }?.let {
            emitter.onNext(it.getString("diversion-number"))
        }
        emitter.onComplete()
    }

    private fun handleSubmitError(emitter: ObservableEmitter<String>, error: VolleyError?) {
        error?.let(emitter::onError)
    }

    /**
     * Timeout of 30 seconds, computed as TimeUnit.SECONDS.toMillis(30) = 30000 ms, with 0 retries,
     * so each request is tried once; with no retries the backoff multiplier of 1.0 has no effect.
     */
    private fun createRetryPolicy(): RetryPolicy = DefaultRetryPolicy(
        TimeUnit.SECONDS.toMillis(30).toInt(),
        0,
        1.0f
    )

    private fun loadDiversionNumber(emitter: ObservableEmitter<String>) {
        val url = uris.baseUri.toString()
        // Stops before any network work, so an empty base URI reaches the subscriber as an error.
        if (TextUtils.isEmpty(url)) {
            emitter.onError(Throwable("request url is empty"))
            return
        }

        // GET with a null body; the response is read the same way as in handleSubmitResponse.
        val req = JsonBodyRequest(
            Request.Method.GET,
            url,
            null,
            Response.Listener { response -> handleDiversionNumberResponse(emitter, response) },
            Response.ErrorListener { error -> handleDiversionNumberError(emitter, error) }
        ).apply { retryPolicy = createRetryPolicy() }

        requestQueue.add(req)
    }

    private fun handleDiversionNumberResponse(emitter: ObservableEmitter<String>, response: JSONObject?) {
        response?.takeIf { it.has("diversion-number") }?.let {
            emitter.onNext(it.getString("diversion-number"))
        }
        emitter.onComplete()
    }

    private fun handleDiversionNumberError(emitter: ObservableEmitter<String>, error: VolleyError?) {
        error?.let(emitter::onError)
    }

    /**
     * Sends a DELETE to the base URI and, if the reply carries a "diversion-number", emits it
     * before completing.
     */
    private fun deleteDiversion(emitter: ObservableEmitter<String>) {
        val url = uris.baseUri.toString()
        if (TextUtils.isEmpty(url)) {
            emitter.onError(Throwable("Request url is empty"))
            return
        }

        val req = JsonBodyRequest(
            Request.Method.DELETE,
            url,
            JSONObject(),
            Response.Listener { response -> handleDeleteResponse(emitter, response) },
            Response.ErrorListener { error -> handleDeleteError(emitter, error) }
        ).apply { retryPolicy = createRetryPolicy() }

        requestQueue.add(req)
    }

    private fun handleDeleteResponse(emitter: ObservableEmitter<String>, response: JSONObject?) {
        response?.takeIf { it.has("diversion-number") }?.let {
            emitter.onNext(it.getString("diversion-number"))
        }
        emitter.onComplete()
    }

    private fun handleDeleteError(emitter: ObservableEmitter<String>, error: VolleyError?) {
        error?.let(emitter::onError)
    }
    /**
     * The response body is ignored: any successful response resumes the coroutine with true.
     */
    private class BoolSuccessListener(private val continuation: Continuation<Boolean>) : Response.Listener<String> {
        override fun onResponse(jsonObject: String) {
            continuation.resume(true)
        }
    }

    private class BoolErrorListener(private val continuation: Continuation<Boolean>) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            if (error != null) {
                continuation.resume(false)
            }
        }
    }

    /**
     * Resumes with the raw response body on success, which deleteDiversionRule returns to its
     * caller.
     */
    private class StringSuccessListener(private val continuation: Continuation<String?>) : Response.Listener<String> {
        override fun onResponse(resp: String?) {
            if (resp != null){
                continuation.resume(resp)
            }

        }
    }

    private class StringErrorListener(private val continuation: Continuation<String?>) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            if (error != null) {
                continuation.resume(null)
            }
        }
    }

    /**
     * A null response or a missing key resumes with "" rather than null, so a caller can tell an
     * answer without a number ("") from a failure (null from JsonErrorListener).
     */
    private class JsonSuccessListener(private val continuation: Continuation<String?>) : Response.Listener<JSONObject> {
        override fun onResponse(resp: JSONObject?) {
            val number = if (resp != null && resp.has("diversion-number")) {
                resp.getString("diversion-number")
            } else ""
            continuation.resume(number)
        }
    }

    private class JsonErrorListener(private val continuation: Continuation<String?>) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            if (error != null) {
                continuation.resume(null)
            }
        }
    }


    /**
     * Resumes with the Diversion object GsonObjectRequest built from the response.
     */
    private class DiversionSuccessListener(private val continuation: Continuation<Diversion?>) : Response.Listener<Diversion> {
        override fun onResponse(resp: Diversion?) {
            continuation.resume(resp)
        }
    }

    private class DiversionErrorListener(private val continuation: Continuation<Diversion?>) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            if (error != null) {
                continuation.resume(null)
            }
        }
    }


    /**
     * Same behaviour as DiversionSuccessListener; used by getDefaultDiversion.
     */
    private class RulesSuccessListener(private val continuation: Continuation<Diversion?>) : Response.Listener<Diversion> {
        override fun onResponse(resp: Diversion?) {
            continuation.resume(resp)
        }
    }

    private class RulesErrorListener(private val continuation: Continuation<Diversion?>) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            if (error != null) {
                continuation.resume(null)
            }
        }
    }

    /**
     * Serializes the diversion with toJson(true) and PUTs it to the rules URL; resumes true on any
     * successful response and false on a Volley error.
     */
    suspend fun updateDiversion(accountNumber: String?, diversion: Diversion): Boolean =
    suspendCoroutine { continuation ->
        val json = diversion.toJson(true)
        // An empty serialization resumes false immediately and returns from the lambda, so no
        // request is queued.
        if (TextUtils.isEmpty(json)) {
            continuation.resume(false)
            return@suspendCoroutine
        }

        // A null accountNumber gives base/rules with no extra segment, the same URL
        // getDefaultDiversion reads.
        val url = uris.buildRulesUri(accountNumber).toString()

        val request = StringRequest(
            Request.Method.PUT,
            url,
            json,
            null,
            BoolSuccessListener(continuation),
            BoolErrorListener(continuation)
        ).apply { retryPolicy = createRetryPolicy() }

        requestQueue.add(request)

    }


    /**
     * Resumes with the server's response body as a string on success, or null on a Volley error.
     */
    suspend fun deleteDiversionRule(
        accountNumber: String,
        ruleType: String
    ): String? = suspendCoroutine { cont ->
        // Build URL: baseUri/rules/{accountNumber}/{ruleType}
        val uri = uris.buildRuleUri(accountNumber, ruleType)

        val request = StringRequest(
            Request.Method.DELETE,
            uri.toString(),
            StringSuccessListener(cont),
            StringErrorListener(cont)
        ).apply { retryPolicy = createRetryPolicy() }

        requestQueue.add(request)
    }

    /**
     * Returns the "diversion-number" field: null when the base URI is empty or the request fails,
     * "" when the response lacks the field.
     */
    suspend fun queryDiversionNumber(): String? = suspendCoroutine { cont ->
        val uri = uris.baseUri.toString()

        // Resuming with null and returning from the lambda ends the call without queueing a
        // request.
        if (TextUtils.isEmpty(uri)) {
            cont.resume(null)
            return@suspendCoroutine
        }

        val request = JsonBodyRequest(
            Request.Method.GET,
            uri,
            null,
            JsonSuccessListener(cont),
            JsonErrorListener(cont)
        ).apply { retryPolicy = createRetryPolicy() }

        requestQueue.add(request)

    }
    /**
     * GETs base/rules/{phoneNumber} and parses it into a Diversion, or null on error; a null
     * phoneNumber reads base/rules like getDefaultDiversion.
     */
    suspend fun getDiversion(phoneNumber: String?): Diversion? = suspendCoroutine { cont ->
        val uri = uris.buildRulesUri(phoneNumber).toString()
        val request = GsonObjectRequest(
            Request.Method.GET,
            uri,
            Diversion::class.java,
            DiversionSuccessListener(cont),
            DiversionErrorListener(cont)
        ).apply { retryPolicy = createRetryPolicy() }

        requestQueue.add(request)
    }

    /**
     * Reads base/rules, the rules URL with no phone number or account segment.
     */
    suspend fun getDefaultDiversion(): Diversion? = suspendCoroutine{ cont ->
        val uri = uris.buildRulesUri(null).toString()
        val request = GsonObjectRequest(
            Request.Method.GET,
            uri,
            Diversion::class.java,
            RulesSuccessListener(cont),
            RulesErrorListener(cont)
        ).apply { retryPolicy = createRetryPolicy() }

        requestQueue.add(request)

    }
    private class DiversionUris {

        /**
         * Builds base/rules/{lineOrderType}/{diversionRuleType}; appendPath encodes each value as
         * a single segment, so a "/" inside a value does not add another level.
         */
        fun buildRuleUri(lineOrderType: String, diversionRuleType: String): Uri =
            baseUri.buildUpon()
                .appendPath("rules")
                .run {
                    // Inside run the builder is the receiver, and build() is the last expression,
                    // so the finished Uri is the result.
                    appendPath(lineOrderType)
                    appendPath(diversionRuleType)
                    build()
                }

        fun buildRulesUri(phoneNumber: String?): Uri {
            return baseUri.buildUpon()
                .appendPath("rules")
                .apply {
                    // The segment is added only for a non-null number, so null yields base/rules
                    // and "123" yields base/rules/123.
                    if (phoneNumber != null) {
                        appendPath(phoneNumber)
                    }
                }
                .build()
        }

        /**
         * No path segments are added, only the phoneNumber and activityScoped query parameters.
         */
        fun buildPhoneUri(phoneNumber: String): Uri {
            return baseUri.buildUpon()
                .appendQueryParameter("phoneNumber", phoneNumber)
                .appendQueryParameter("activityScoped", true.toString())
                .build()
        }

        val baseUri: Uri
            get() {
                // Being a getter, this calls ApiUrls.getDiversionUri on every access instead of
                // caching the value, so each request uses the current base URI.
                return ApiUrls.getDiversionUri()

            }

    }
}
