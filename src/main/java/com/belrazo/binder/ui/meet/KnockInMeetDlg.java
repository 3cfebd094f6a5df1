/*
 * Bottom-anchored dialog telling a meeting user that someone is waiting to join, with either
 * approve and deny buttons or a single bottom bar. Its Builder stores showApprove, message,
 * message2 and count in the arguments and hands the click and cancel listeners straight to the
 * dialog. onViewCreated reads those arguments to choose the layout and text. It then attaches the
 * one click listener to both buttons and the bottom bar, so the listener must tell them apart by
 * view id.
 */
package com.belrazo.binder.ui.meet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class KnockInMeetDlg extends androidx.fragment.app.DialogFragment {
    private TextView messageView;
    private Button denyButton;
    private Button approveButton;
    private LinearLayout bottomLayout;
    private LinearLayout buttonLayout;

    /**
     * Must be set before the view is created, since onViewCreated attaches it only once.
     */
    private View.OnClickListener clickListener;

    private OnCancelListener cancelListener;


    public interface OnCancelListener {

        void onCancel();
    }

    public static DialogFragment newInstance() {
        return new KnockInMeetDlg();
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    /**
     * Runs when the dialog is cancelled, for example by the back key or a touch outside it, but
     * not on a plain dismiss; the listener is optional.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.knock_in_meet_dlg, container, false);
    }

    /**
     * The window is sized here because the dialog's window exists by onStart. It spans the full
     * width, is pinned to the bottom, and gets its height from UIDevice.dip2px with 144.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        //Control dlg height here
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, UIDevice.dip2px(getContext(), 144f));
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.tv_msg);

        denyButton = (Button) view.findViewById(R.id.btn_deny);
        approveButton = (Button) view.findViewById(R.id.btn_approve);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom);
        buttonLayout = (LinearLayout) view.findViewById(R.id.btn_layout);

        // If showApprove is true, the approve/deny form is used with message. Otherwise an empty
        // message2 uses message with count, and a non-empty message2 uses the two-name form. With
        // no arguments, the inflated text is left unchanged.
        Bundle args = getArguments();

        if (null != args) {
            if (args.getBoolean("showApprove")) {
                setMsg(args.getString("message"));
            } else {
                if (TextUtils.isEmpty(args.getString("message2"))) {
                    setMsg(args.getString("message"), args.getInt("count"));
                } else {
                    setMsg(args.getString("message"), args.getString("message2"));
                }
            }
        }
        // A null clickListener leaves these views with no click handler.
        denyButton.setOnClickListener(clickListener);
        approveButton.setOnClickListener(clickListener);
        bottomLayout.setOnClickListener(clickListener);
    }

    /**
     * Does nothing until the view exists. It shows the approve and deny buttons, hides the bottom
     * bar and formats msg into the waiting-to-join-your-meet string.
     */
    public void setMsg(final String msg) {
        if (messageView == null)
            return;

        messageView.setText(getString(R.string.Msg_waiting_join_your_meet, msg));
        buttonLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Commits with commitAllowingStateLoss, so it can be called after the host has saved its
     * state; any exception from the manager is printed, not thrown.
     */
    public void showDialog(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Count form: hides the buttons, shows the bottom bar and formats msg and count into one
     * string.
     */
    public void setMsg(final String msg, final int count) {
        if (messageView == null)
            return;
        buttonLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        messageView.setText(ApplicationDelegate.getString(R.string.Msg_waiting_join, msg, count));
    }

    /**
     * Two-name form; uses the same layout as the count form.
     */
    public void setMsg(String menName, String msg) {

        if (messageView == null)
            return;
        buttonLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        messageView.setText(ApplicationDelegate.getString(R.string.x_and_x_want_to_join_your_meet, menName, msg));
    }



    public static class Builder {
        private Bundle arguments;

        public Builder() {
            arguments = new Bundle();
        }

        public Builder setOnClickListener(View.OnClickListener args) {
            return this;
        }

        public Builder showApprove(Boolean args) {
            arguments.putBoolean("showApprove", args);
            return this;
        }

        public Builder message(String args) {
            arguments.putString("message", args);
            return this;
        }

        public Builder message2(String args) {
            arguments.putString("message2", args);
            return this;
        }

        public Builder count(int args) {
            arguments.putInt("count", args);
            return this;
        }


        /**
         * The listeners live only on this instance, not in the arguments Bundle, so a dialog
         * recreated from saved state starts without them. The builder's Bundle itself is attached,
         * not a copy.
         */
        public KnockInMeetDlg build(View.OnClickListener listener, OnCancelListener listener1) {
            KnockInMeetDlg dlg = new KnockInMeetDlg();
            dlg.setOnClickListener(listener);
            dlg.setOnCancelListener(listener1);
            dlg.setArguments(arguments);
            return dlg;
        }
    }
}
