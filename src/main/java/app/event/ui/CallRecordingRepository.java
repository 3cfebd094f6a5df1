/*
 * Wraps CallRecordingService for call recordings. It runs actions on a recording with a retry loop
 * for conflict responses, and it fetches the recording list either once or on a repeating
 * one-second schedule. Fetched lists are sorted longest first before they are emitted, and a
 * failed fetch emits the recordings field instead of an error. Action results reach the caller
 * only through CallActionCallback, on the main thread.
 */
package app.event.ui;

import android.content.Context;

import com.android.volley.VolleyError;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingsDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.calls.CallActionCallback;
import app.recordings.CallRecordingService;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class CallRecordingRepository {

  /**
   * Fallback list for failed fetches; nothing in this class adds to it, so errors surface as an
   * empty list.
   */
  private List<CallRecordingDTO> recordings = new ArrayList<>();

  /**
   * Sorts the given list in place by duration, longest first, and returns that same list; e.g.
   * durations 30, 120, 45 become 120, 45, 30. Collections.sort is stable, so equal durations keep
   * their incoming order.
   */
  private List<CallRecordingDTO> sortRecordings(List<CallRecordingDTO> recordings) {
    Collections.sort(recordings, new Comparator<CallRecordingDTO>() {
      @Override
      public int compare(CallRecordingDTO lhs, CallRecordingDTO rhs) {
        return Integer.compare(rhs.getDuration(), lhs.getDuration());
      }
    });
    return recordings;
  }

  private Context context;

  public CallRecordingRepository(Context context) {
    this.context = context;
  }

  /**
   * Emitted items are ignored, so success means the stream completed, and any terminal error after
   * retries means failure.
   */
  public void executeAction(String recordingId, CallRecordingDTO.CallReordingActions actions, CallActionCallback callback) {
    // Retries only on HTTP 409, waiting 500 ms between attempts, at most four times
    CallRecordingService.getInstance(context).performRecordingAction(recordingId, actions).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
      @Override
      public ObservableSource<?> apply(final Observable<Throwable> observable) throws Exception {
        // Each error is paired with the next number from 1 to 5. A 409 passes its number on, and
        // anything else is forced to 5 so the step below fails at once without waiting.
        return observable.zipWith(Observable.range(1, 5), new BiFunction<Throwable, Integer, Integer>() {
          @Override
          public Integer apply(Throwable throwable, Integer integer) throws Exception {
            final VolleyError exception = (VolleyError) throwable;
            if (exception != null && exception.networkResponse != null && exception.networkResponse.statusCode == 409) {
              return integer;
            } else {
              return 5;
            }
          }
        }).flatMap(new Function<Integer, ObservableSource<?>>() {
          @Override
          public ObservableSource<?> apply(final Integer integer) throws Exception {
            // Reaching 5 turns the retry stream into an error that ends the chain in onError;
            // lower numbers resubscribe after the 500 ms timer.
            if (integer.intValue() >= 5) {
              return Observable.error(Throwable::new);
            } else {
              return Observable.timer(500L, TimeUnit.MILLISECONDS);
            }
          }
        });
      }
    }).subscribe(new Observer<Object>() {
      @Override
      public void onSubscribe(Disposable disposable) {
      }

      @Override
      public void onNext(Object o) {
      }

      @Override
      public void onComplete() {
        callback.onSuccess();
      }

      @Override
      public void onError(Throwable throwable) {
        callback.onFailure();
      }
    });

  }

  /**
   * onErrorReturnItem swallows failures inside each cycle, so polling continues after errors. The
   * interval never completes, so neither does this stream; dispose the subscription to stop it.
   */
  public Observable<List<CallRecordingDTO>> fetchRecordings() {
    // Same as loadRecordings, but repeated every second
    return CallRecordingService.getInstance(context).fetchCallRecordings().flatMap(new Function<CallRecordingsDTO, ObservableSource<List<CallRecordingDTO>>>() {
      @Override
      public ObservableSource<List<CallRecordingDTO>> apply(final CallRecordingsDTO response) throws Exception {
        return Observable.create(new ObservableOnSubscribe<List<CallRecordingDTO>>() {
          @Override
          public void subscribe(ObservableEmitter<List<CallRecordingDTO>> emitter) throws Exception {
            // The create wrapper emits the sorted list once and completes, so each service
            // response yields exactly one list.
            emitter.onNext(sortRecordings(response.getCallRecordings()));
            emitter.onComplete();
          }
        });
      }
    }).onErrorReturnItem(recordings).repeatWhen(new Function<Observable<Object>, ObservableSource<?>>() {
      @Override
      public ObservableSource<?> apply(Observable<Object> objectObservable) throws Exception {
        return Observable.interval(0L, 1L, TimeUnit.SECONDS);
      }
    });
  }

  /**
   * Single fetch: one sorted list on success or the fallback list on any error, then completion.
   */
  public Observable<List<CallRecordingDTO>> loadRecordings() {
    return CallRecordingService.getInstance(context).fetchCallRecordings().flatMap(new Function<CallRecordingsDTO, ObservableSource<List<CallRecordingDTO>>>() {
      @Override
      public ObservableSource<List<CallRecordingDTO>> apply(final CallRecordingsDTO response) throws Exception {
        return Observable.create(new ObservableOnSubscribe<List<CallRecordingDTO>>() {
          @Override
          public void subscribe(ObservableEmitter<List<CallRecordingDTO>> emitter) throws Exception {
            emitter.onNext(sortRecordings(response.getCallRecordings()));
            emitter.onComplete();
          }
        });
      }
    }).onErrorReturnItem(recordings);
  }

}
