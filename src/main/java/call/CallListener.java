package call;

import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

/**
 * Hears from CallManager about the calls its call logs show: new incoming calls, and changes of
 * calls it knows.
 */
public interface CallListener {
    void onCallsReceived(List<Call> calls);

    void onCallsUpdated(List<Call> calls);
}
