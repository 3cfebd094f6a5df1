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

public class CallRecordingRepository {

  /**
   * Never reassigned or filled in this class; it is only passed into the two fetch chains.
   */
  private List<CallRecordingDTO> recordings = new ArrayList<>();

  /**
   * Sorts the given list in place, longest duration first, and returns that same list.
   * Integer.compare avoids the overflow a subtraction of durations could hit. Collections.sort is
   * stable, so equal durations keep their incoming order.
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

  public void executeAction(String recordingId, CallRecordingDTO.CallReordingActions actions, CallActionCallback callback) {
    // Retries only on HTTP 409, waiting 500 ms between attempts, at most four times
    CallRecordingService.getInstance(context).performRecordingAction(recordingId, actions).L(ff.a_2.b()).A(re.b_2.c()).H(new ve.f_2<se.e_2<Throwable>, se.h_2<?>>() {
      @Override
      public se.h_2<?> apply(final se.e_2<Throwable> observable) throws Exception {
        return observable.V(se.e_2.F(1, 5), new ve.b_2<Throwable, Integer, Integer>() {
          @Override
          public Integer apply(Throwable throwable, Integer integer) throws Exception {
            // A null throwable casts to null, so the null check covers it before networkResponse
            // is read.
            final VolleyError exception = (VolleyError) throwable;
            if (exception != null && exception.networkResponse != null && exception.networkResponse.statusCode == 409) {
              return integer;
            } else {
              // Any error other than 409 maps to 5, the same stop value checked below, so it ends
              // the chain at once instead of waiting.
              return 5;
            }
          }
        }).q(new ve.f_2<Integer, se.h_2<?>>() {
          @Override
          public se.h_2<?> apply(final Integer integer) throws Exception {
            // Values of 5 or more end the chain with an error; lower values lead to the 500 ms
            // wait.
            if (integer.intValue() >= 5) {
              // A new bare Throwable is passed on, not the original VolleyError; onFailure takes
              // no details anyway.
              return se.e_2.p(Throwable::new);
            } else {
              return se.e_2.P(500L, TimeUnit.MILLISECONDS);
            }
          }
        });
      }
    }).d(new se.i_2<Object>() {
      @Override
      public void a(te.b_2 disposable) {
      }

      @Override
      public void b(Object o) {
      }

      // Success is reported from here, so the callback fires once the chain finishes, not for each
      // emitted value.
      @Override
      public void c() {
        callback.onSuccess();
      }

      @Override
      public void onError(Throwable throwable) {
        callback.onFailure();
      }
    });

  }

  public se.e_2<List<CallRecordingDTO>> fetchRecordings() {
    // Same as loadRecordings, but repeated every second
    return CallRecordingService.getInstance(context).fetchCallRecordings().q(new ve.f_2<CallRecordingsDTO, se.h_2<List<CallRecordingDTO>>>() {
      @Override
      public se.h_2<List<CallRecordingDTO>> apply(final CallRecordingsDTO response) throws Exception {
        return se.e_2.m(new se.g_2<List<CallRecordingDTO>>() {
          @Override
          public void a(se.f_2<List<CallRecordingDTO>> emitter) throws Exception {
            // sortRecordings reorders the response's own list, so the DTO's list ends up sorted as
            // well.
            emitter.b(sortRecordings(response.getCallRecordings()));
            emitter.c();
          }
        });
      }
    }).E(recordings).G(new ve.f_2<se.e_2<Object>, se.h_2<?>>() {
      @Override
      public se.h_2<?> apply(se.e_2<Object> objectObservable) throws Exception {
        // The incoming argument is ignored; the repeat schedule depends only on the fixed 0 and 1
        // second values.
        return se.e_2.x(0L, 1L, TimeUnit.SECONDS);
      }
    });
  }

  public se.e_2<List<CallRecordingDTO>> loadRecordings() {
    return CallRecordingService.getInstance(context).fetchCallRecordings().q(new ve.f_2<CallRecordingsDTO, se.h_2<List<CallRecordingDTO>>>() {
      @Override
      public se.h_2<List<CallRecordingDTO>> apply(final CallRecordingsDTO response) throws Exception {
        return se.e_2.m(new se.g_2<List<CallRecordingDTO>>() {
          @Override
          public void a(se.f_2<List<CallRecordingDTO>> emitter) throws Exception {
            emitter.b(sortRecordings(response.getCallRecordings()));
            emitter.c();
          }
        });
      }
    }).E(recordings);
  }

}
