/*
 * Shows the current call as a small floating overlay window with the caller's name, avatar and
 * either a running duration or a state label. show() inflates the layout, adds it and a zero-sized
 * anchor window to the window manager, then fills them through refresh(). setCall() and update()
 * refresh the views only while the overlay exists. onTouch() drags the window by rewriting its
 * layout position and remembers that position for the next show(). onClick() opens the in-call
 * screen through an implicit intent.
 */
package app.call.ui;

import app.permission.PermissionsHandler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.VoipCallsController;
import com.evrizo.mobile.android.NotificationHandler;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MinimizedCallView implements View.OnTouchListener, View.OnClickListener {
    /**
     * Inflated overlay window; null before show() and after removeFromWindow(), which is what
     * update() and onTouch() check to know whether the overlay is on screen.
     */
    View rootView;
    private Chronometer durationView;
    private TextView callerNameView;
    private ImageView photoView;
    private Call call;
    // Zero-sized overlay used as the reference point for the screen offset while dragging
    private View anchorView;
    /**
     * Difference between the window's on-screen top-left and the finger's raw position at
     * ACTION_DOWN; adding it to later raw positions keeps the same point of the window under the
     * finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Last dragged position in window layout coordinates. A savedX of -1 means no position yet,
     * and show() then uses its default. It survives removeFromWindow() and show(); only reset()
     * clears it.
     */
    private int savedX = -1;
    private int savedY = -1;

    /**
     * Window's on-screen top-left captured at ACTION_DOWN, compared with each move to detect the
     * first real movement.
     */
    private int downX;
    private int downY;
    private boolean dragging;
    /**
     * Time of the last ACTION_DOWN in milliseconds, read on ACTION_UP to measure how long the
     * gesture lasted.
     */
    private long pressTime = 0;

    /**
     * Single context for every window-manager call, the inflation and the activity launch.
     */
    private final Context context = EvrizoApplication.getInstance();

    /**
     * Assumes show() has already found the views. The duration slot takes one of three forms: a
     * frozen state label for pre-connect, held or transferring calls, a ticking clock for
     * connected calls, and "..." for any other state. The tick listener is replaced on each
     * refresh, so repeated refreshes leave only one listener.
     */
    private void refresh(){
        if(call != null){

            callerNameView.setText(getStatusText());

            // Falls back to the bundled large avatar when no bitmap is available for this call's
            // unique id.
            Bitmap bitmap = NotificationHandler.getInstance(context).getAvatar(call.getUniqueId());
            if(bitmap != null){
                photoView.setImageBitmap(bitmap);
            } else {
                photoView.setImageDrawable(ContextCompat.getDrawable(photoView.getContext(),
                        R.drawable.ic_voip_avatar_large_b));
            }
            if(VoipCallsController.getInstance().isPreConnectState(call)
                    || call.getCallState() == Call.CallStates.OnHold
                    || call.getCallState() == Call.CallStates.BlindTransferring
                    || call.getCallState() == Call.CallStates.Transferring){
                durationView.stop();
                String text = EvrizoApplication.getInstance().getMainController().getCallStateLabel(call);
                durationView.setText(text);
            } else if (VoipCallsController.getInstance().isConnectedState(call)) {
                durationView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        if(call != null){
                            // Adds an hour field once the call reaches 3600 seconds: 125 s formats
                            // as 02:05, and 3725 s as 1:02:05.
                            long seconds = TimeUnit.HOURS.toSeconds(1);
                            long duration = call.getDuration();
                            String pattern = "mm:ss";
                            if(duration >= seconds) {
                                pattern = "H:mm:ss";
                            }
                            SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
                            // The seconds are formatted as a time from the epoch, so UTC keeps the
                            // local zone offset out of the hour field.
                            df.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
                            chronometer.setText(df.format(duration * 1000));
                        }
                    }
                });
                durationView.start();
            }else{
                durationView.stop();
                durationView.setText("...");
            }

        }
    }

    /**
     * Forgets the call and the dragged position but leaves any window on screen; the next show()
     * then uses the default position.
     */
    public void reset(){
        savedX = -1;
        savedY = -1;
        call = null;
    }

    public Call getCall(){
        return call;
    }

    public String getStatusText() {
        return VoipCallsController.getInstance().getDisplayName(call);
    }

    /**
     * Nulling both references makes repeated calls do nothing and stops onTouch() from acting on
     * detached views.
     */
    public void removeFromWindow(){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager != null){
            if(rootView != null){
                windowManager.removeView(rootView);
                rootView = null;
            }
            if(anchorView != null){
                windowManager.removeView(anchorView);
                anchorView = null;
            }
        }
    }

    /**
     * When the overlay is not shown yet, the call is only stored, and show() renders it later.
     */
    public void setCall(Call call){
        this.call = call;
        update();
    }

    /**
     * Returns silently without overlay permission. Removing the previous windows first keeps
     * repeated calls from stacking copies. The main window is added before the anchor, and
     * refresh() runs last, once the views exist.
     */
    public void show() {
        if(!PermissionsHandler.getInstance().canDrawOverlays()){
            return;
        }

        removeFromWindow();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        rootView = LayoutInflater.from(context).inflate(R.layout.minimized_call_view, null);
        rootView.setOnClickListener(this);
        rootView.setOnTouchListener(this);

        durationView = (Chronometer) rootView.findViewById(R.id.call_duration);
        callerNameView = (TextView) rootView.findViewById(R.id.caller_name);
        TextView callStateIcon = (TextView) rootView.findViewById(R.id.call_state_icon);
        photoView = (ImageView) rootView.findViewById(R.id.photo);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.START;
        // With no saved position the window starts at the left edge, a third of the way down the
        // usable screen height.
        if(savedX != -1){
            params.x = savedX;
            params.y = savedY;
        }else{
            params.x = 0;
            params.y = UiUtils.getScreenHeight(context)/3;
        }
        // These extra flags let the overlay appear over the lock screen and keep the screen on
        // while it is shown.
        params.flags = params.flags + WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON +
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED +
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON +
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        if(windowManager != null){
            windowManager.addView(rootView, params);
        }

        anchorView = new View(context);
        WindowManager.LayoutParams paramsAnchor = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        paramsAnchor.gravity = Gravity.TOP | Gravity.START;
        paramsAnchor.x = 0;
        paramsAnchor.y = 0;
        // Zero size makes the anchor take no space and receive no touches; only its on-screen
        // location is read, which gives the screen position of the overlay coordinate origin.
        paramsAnchor.width = 0;
        paramsAnchor.height = 0;
        paramsAnchor.flags = paramsAnchor.flags + WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON +
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED +
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON +
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        if(windowManager != null){
            windowManager.addView(anchorView, paramsAnchor);
        }

        refresh();


    }

    public void update() {
        if(call != null && rootView != null){
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("com.evrizo.mobile.android.midcall");
        // Starting an activity from a context that is not an activity needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Limits resolution of the action string to the one named package.
        intent.setPackage("com.evrizo.mobile.android.tele2latvia");
        context.startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false from DOWN and MOVE lets the view's own handling keep tracking the press,
        // which is what produces onClick.
        if(rootView != null && anchorView != null){
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getRawX();
                float y = event.getRawY();
                dragging = false;

                int[] location = new int[2];
                rootView.getLocationOnScreen(location);
                downX = location[0];
                downY = location[1];

                touchOffsetX = downX - x;
                touchOffsetY = downY - y;
                pressTime = System.currentTimeMillis();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);

                float x = event.getRawX();
                float y = event.getRawY();

                WindowManager.LayoutParams params = (WindowManager.LayoutParams) rootView.getLayoutParams();

                int newX = (int) (touchOffsetX + x);
                int newY = (int) (touchOffsetY + y);

                // Both values are ints, so moves are ignored until the computed position differs
                // from the down position by a whole pixel; once dragging has started, every move
                // is applied.
                if (Math.abs(newX - downX) < 1 && Math.abs(newY - downY) < 1 && !dragging) {
                    return false;
                }

                // Converts screen coordinates to layout coordinates by subtracting the anchor's
                // screen origin. Example: with the window at screen (100, 400), a touch at raw
                // (130, 420) and a move to (140, 425), newX is 110 and newY is 405; if the anchor
                // sits at (0, 63), the params become (110, 342).
                savedX = newX - location[0];
                savedY = newY - location[1];
                params.x = savedX;
                params.y = savedY;

                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if(windowManager != null){
                    windowManager.updateViewLayout(rootView, params);
                }
                dragging = true;
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                long diff = System.currentTimeMillis() - pressTime;
                pressTime = 0;
                // Consuming the release after a drag that lasted over 200 ms keeps it from
                // counting as a click. Any other release returns false, so the view handles it as
                // usual.
                if(dragging && diff > 200){
                    return true;
                } else {
                    return false;
                }
            }


        }
        return false;
    }
}
