/*
 * Engine callback for the conference join started by DialInOptionListener; success shows a long
 * in-progress toast and failure shows a short could-not-create toast.
 */
package app.call.ui;

import android.widget.Toast;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;

class JoinCompletion implements AsyncCompletion<Void> {
    final DialInOptionListener optionListener;

    JoinCompletion(DialInOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public void onSuccess(AsyncResult<Void> voidAsyncResult) {
        // The result value is ignored; only the fact that the join succeeded matters.
        EvrizoAlertsManager.getInstance().toastResource(R.string.callback_in_progress, Toast.LENGTH_LONG);
    }

    @Override
    public void onFailure(Throwable throwable) {
        EvrizoAlertsManager.getInstance().toastResource(R.string.could_not_create, Toast.LENGTH_SHORT);
    }
}
