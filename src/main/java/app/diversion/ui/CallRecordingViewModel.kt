package app.diversion.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.android.volley.VolleyError
import gc.CallActionCallback
import app.cti.recording.CtiRepository
import java.util.concurrent.TimeUnit

/**
 * Sends call actions through CtiRepository and retries them only on HTTP 409 conflicts.
 */
class CallRecordingViewModel(application: Application) : AndroidViewModel(application) {

    private val firstAttempt = 1
    private val maxAttempts = 5

    fun submitAction(callId: String, action: String, stateToken: String, requestListener: CallActionCallback) {
        CtiRepository.getInstance(getApplication())
            .sendAction(callId, action, stateToken)
            .L(ff.a_2.b())
            .A(re.b_2.c())
            .H(ve.f_2 { throwableObservable ->
                throwableObservable
                    .V(se.e_2.F(firstAttempt, maxAttempts), RetryOnConflict())
                    .q(RetryDelay())
            })
            .d(RequestObserver(requestListener))
    }

    // Keeps the attempt number on an HTTP 409 conflict, otherwise jumps to maxAttempts so no retry follows
    private inner class RetryOnConflict : ve.b_2<Throwable, Int, Int?> {
        override fun apply(throwable: Throwable, i1: Int): Int? {
            val networkResponse = (throwable as VolleyError).networkResponse
            // For example, a 409 on attempt 2 returns 2, and RetryDelay waits 500 ms. A missing
            // response or any other status returns 5, which RetryDelay turns into an error.
            return if (networkResponse != null && networkResponse.statusCode == 409) i1 else maxAttempts
        }
    }

    // Fails once maxAttempts is reached, otherwise retries after 500 ms
    private inner class RetryDelay : ve.f_2<Int?, se.h_2<*>> {
        override fun apply(t: Int?): se.h_2<*> {
            // Once the limit is reached, the caller gets a plain Throwable, not the VolleyError.
            return if (t!! >= maxAttempts) {
                se.e_2.p<Any> { createRetryError() }
            } else {
                se.e_2.P(500L, TimeUnit.MILLISECONDS)
            }
        }

        private fun createRetryError(): Throwable {
            return Throwable()
        }
    }

    private class RequestObserver(val listener: CallActionCallback) : se.i_2<Any> {
        override fun a(d: te.b_2) {
        }

        override fun b(o: Any) {
        }

        /**
         * Success is reported only on completion. Emitted values are ignored.
         */
        override fun c() {
            listener.onSuccess()
        }

        /**
         * The listener receives no detail about the error.
         */
        override fun onError(e: Throwable) {
            listener.onFailure()
        }
    }
}
