/*
 * Sends a call action through CtiRepository off the main thread and reports the result to a
 * CallActionCallback on the main thread. Each error is zipped with an attempt number from 1 to 5;
 * RetryOnConflict keeps the number only for HTTP 409, and RetryDelay then either waits 500 ms and
 * resubscribes or ends with an error. Subscriptions are held in a CompositeDisposable that
 * onCleared clears.
 */
package app.diversion.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.android.volley.VolleyError
import app.calls.CallActionCallback
import app.cti.recording.CtiRepository
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class CallRecordingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Attempts are numbered from firstAttempt, so range(firstAttempt, maxAttempts) yields 1 to 5.
     */
    private val firstAttempt = 1
    private val maxAttempts = 5
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        // Clearing disposes running requests, so no callback fires after the view model is gone.
        disposables.clear()
        super.onCleared()
    }

    fun submitAction(callId: String, action: String, stateToken: String, requestListener: CallActionCallback) {
        // With 409 every time, errors 1 to 4 each retry after 500 ms and the fifth fails, giving
        // five sends; any other error fails at once.
        CtiRepository.getInstance(getApplication())
            .sendAction(callId, action, stateToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryWhen(Function { throwableObservable ->
                throwableObservable
                    .zipWith(Observable.range(firstAttempt, maxAttempts), RetryOnConflict())
                    .flatMap(RetryDelay())
            })
            .doOnSubscribe { disposables.add(it) }
            .subscribe(RequestObserver(requestListener))
    }

    // Keeps the attempt number on an HTTP 409 conflict, otherwise jumps to maxAttempts so no retry follows
    private inner class RetryOnConflict : BiFunction<Throwable, Int, Int> {
        override fun apply(throwable: Throwable, attempt: Int): Int {
            // networkResponse is null when no HTTP response came back, which counts as a non-409
            // error.
            val networkResponse = (throwable as VolleyError).networkResponse
            return if (networkResponse != null && networkResponse.statusCode == HttpURLConnection.HTTP_CONFLICT) attempt else maxAttempts
        }
    }

    // Fails once maxAttempts is reached, otherwise retries after 500 ms
    private inner class RetryDelay : Function<Int, ObservableSource<*>> {
        override fun apply(t: Int): ObservableSource<*> {
            // Reached either at the fifth 409 or at once through a non-409 error mapped to
            // maxAttempts.
            return if (t!! >= maxAttempts) {
                // The original error is replaced, so the observer only learns that the action
                // failed.
                Observable.error<Any> { createRetryError() }
            } else {
                // The timer's single emission makes retryWhen subscribe to sendAction again.
                Observable.timer(500L, TimeUnit.MILLISECONDS)
            }
        }

        private fun createRetryError(): Throwable {
            return Throwable()
        }
    }

    /**
     * Values are ignored; only completion or a final error reach the listener.
     */
    private class RequestObserver(val listener: CallActionCallback) : Observer<Any> {
        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(o: Any) {
        }

        override fun onComplete() {
            listener.onSuccess()
        }

        override fun onError(e: Throwable) {
            listener.onFailure()
        }
    }
}
