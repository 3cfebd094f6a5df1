/*
 * A process-wide singleton that builds and shows the two-option dial-in chooser, for either a
 * conference or an event view. Clicks on the options go to DialInOptionListener or
 * EventDialInOptionListener, which call back into this helper, and the OK button on their numbers
 * dialog reopens the chooser through the show methods. Both kinds share one dialog field, so a
 * conference chooser that is showing also blocks an event chooser, and the reverse. The field is
 * cleared on dismiss, or at once when the chooser cannot be shown.
 */
package app.call.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.events.EventsManager;

import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.ui.adapter.EventView;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DialInDialogHelper {

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static DialInDialogHelper instance;
	private AlertDialog dialog = null;

	private DialInDialogHelper() {
	}

	public static DialInDialogHelper getInstance() {
		if (instance == null) {
			instance = new DialInDialogHelper();
		}
		return instance;
	}

	public AlertDialog createJoinDialog(final Context context,  final Conference conference) {

		// The order matters: index 0 joins audio and index 1 shows numbers, matching the which
		// checks in DialInOptionListener.
		final CharSequence[] options = {context.getString(R.string.join_audio), context.getString(R.string.show_dial_in_numbers)};
		AlertDialog.Builder chooseOptionsBuilder = new AlertDialog.Builder(context);
		chooseOptionsBuilder.setTitle(R.string.dial_in);
		chooseOptionsBuilder.setItems(options,
				new DialInOptionListener(DialInDialogHelper.this, conference, context));

		chooseOptionsBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				dlg.dismiss();
			}
		});

		return chooseOptionsBuilder.create();
	}

	public AlertDialog createEventJoinDialog(final Context context,  final EventView view) {

		// Same order as the conference chooser, matched by EventDialInOptionListener's which
		// checks.
		final CharSequence[] options = {context.getString(R.string.join_audio), context.getString(R.string.show_dial_in_numbers)};
		AlertDialog.Builder chooseOptionsBuilder = new AlertDialog.Builder(context);
		chooseOptionsBuilder.setTitle(R.string.dial_in);
		chooseOptionsBuilder.setItems(options,
				new EventDialInOptionListener(DialInDialogHelper.this, view, context));

		chooseOptionsBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				dlg.dismiss();
			}
		});

		return chooseOptionsBuilder.create();
	}

public void showJoinDialog(final Context context, final Conference conference) {
        // A new chooser is built only when no chooser is showing and a context is given; otherwise
        // the call does nothing.
        if ((dialog == null || !dialog.isShowing()) && context != null) {
            dialog = createJoinDialog(context, conference);

		// For a non-Activity or finishing context the dialog is created but neither shown nor
		// kept.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			releaseOnDismiss(dialog);
			dialog.show();
		} else {
			dialog = null;
		}
	}
    }

	/**
	 * The field is cleared only if it still refers to this dialog, so dismissing an older dialog
	 * cannot wipe out a newer chooser assigned since.
	 */
	private void releaseOnDismiss(final AlertDialog shown) {
		shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dlg) {
				if (dialog == shown) {
					dialog = null;
				}
			}
		});
	}

public void showEventJoinDialog(final Context context, final EventView view) {
        if ((dialog == null || !dialog.isShowing()) && context != null) {
            dialog = createEventJoinDialog(context, view);

		// Same rule as showJoinDialog: only a live Activity shows the chooser, and any other
		// context clears the field.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			releaseOnDismiss(dialog);
			dialog.show();
		} else {
			dialog = null;
		}
	}
	}



    /**
     * Called by the event listener's join option. The join request runs on an IO thread and is
     * observed on the main thread; each emitted item shows an in-progress toast and an error shows
     * a failure toast, both through the alerts manager, so no context is needed.
     */
    void requestCallback(String eventId) {
        EventsManager eventsManager = EventsManager.getInstance(EvrizoApplication.getInstance());
        eventsManager.joinConferenceCall(eventId, null, null, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object s) {
                        EvrizoAlertsManager.getInstance().toastResource(R.string.callback_in_progress, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        EvrizoAlertsManager.getInstance().toastResource(R.string.could_not_create, Toast.LENGTH_SHORT);
                    }
                });
    }
}
