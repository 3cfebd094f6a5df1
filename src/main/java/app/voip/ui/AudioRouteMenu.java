/*
 * Drives the in-call audio output button: it picks the button's icon and label from the current
 * and available output devices. On a tap it either flips the speakerphone or, when Bluetooth is
 * available, opens a bottom sheet with Bluetooth, speaker and earpiece-or-headset rows. The audio
 * controller is fetched from the application singleton on each use rather than held in a field.
 * The most recent sheet is kept in a field so dismissMenu can close it from outside, and
 * onAudioClick raises a property-change notification after each tap so data-bound views refresh.
 */
package app.voip.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.BaseObservable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;

import java.util.Set;

import app.call.ui.UiUtils;

public class AudioRouteMenu extends BaseObservable {
    /**
     * The latest sheet built by showDeviceMenu; null until the first one is shown.
     */
    private BottomSheetDialog dialog;
    /**
     * Fixed at construction: true when the call screen's background colour counts as dark, which
     * makes getIcon pick the _w drawables rather than the _b ones.
     */
    private final boolean useWhiteIcons;

    public AudioRouteMenu(Context context) {
        useWhiteIcons = UiUtils.isDarkColor(ContextCompat.getColor(context, R.color.voip_background));
    }

    /**
     * Without a Bluetooth device a tap flips the speakerphone and marks the button selected when
     * it is now on, e.g. speaker off gives setSpeakerPhoneOn(true) and selected true. With
     * Bluetooth available the sheet opens instead and the button is cleared, since the route is
     * then picked in the sheet.
     */
    private void toggleSpeaker(Context context, ImageView imageView) {
        AudioController ctrl = EvrizoApplication.getInstance().getMainController().getEngine().getAudioController();

        Set<AppRTCAudioManager.AudioDevice> availableDevices = ctrl.getAvailableAudioDevices();

        if (!availableDevices.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            boolean enable = !ctrl.isSpeakerPhoneOn();

            ctrl.setSpeakerPhoneOn(enable);
            imageView.setSelected(enable);
        } else {
            showDeviceMenu(context, ctrl, availableDevices);
            imageView.setSelected(false);
        }
    }

    /**
     * A null selected device leaves every row plain, as no row is highlighted then. Each call
     * builds a new sheet and replaces dialog, so dismissMenu
     * closes only the latest one.
     */
    private void showDeviceMenu(Context context,
                                final AudioController ctrl,
                                final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        // Read once before the sheet is built, so the highlight reflects the device selected at
        // the moment it opens.
        AppRTCAudioManager.AudioDevice selected = ctrl.getSelectedAudioDevice();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new BottomSheetDialog(context);

        // Inflated without a parent; the sheet becomes its container through setContentView.
        View view = inflater.inflate(R.layout.audio_devices_list, null);

        dialog.setContentView(view);

        LinearLayout bluetooth = view.findViewById(R.id.bluetooth);
        LinearLayout speaker = view.findViewById(R.id.speaker);
        LinearLayout earpiece = view.findViewById(R.id.earpiece);

        TextView bluetoothText = bluetooth.findViewById(R.id.bluetooth_text);
        TextView speakerText = speaker.findViewById(R.id.speaker_text);
        TextView earpieceText = earpiece.findViewById(R.id.earpiece_text);

        ImageView bluetoothImg = bluetooth.findViewById(R.id.bluetooth_image);
        ImageView earpieceImg = earpiece.findViewById(R.id.earpiece_image);
        ImageView speakerImg = speaker.findViewById(R.id.speaker_image);

        // All three labels are reset to normal weight first, so only the selected row ends up
        // bold.
        bluetoothText.setTypeface(Typeface.create(bluetoothText.getTypeface(), Typeface.NORMAL));
        speakerText.setTypeface(Typeface.create(speakerText.getTypeface(), Typeface.NORMAL));
        earpieceText.setTypeface(Typeface.create(earpieceText.getTypeface(), Typeface.NORMAL));

        String deviceName = ctrl.getBluetoothDeviceName();

        // With a known device name the Bluetooth row shows the bluetooth string followed by that
        // name in parentheses; an empty or null name keeps the layout's default text.
        if (!TextUtils.isEmpty(deviceName))
            bluetoothText.setText(context.getString(R.string.bluetooth) + " (" + deviceName + ")");

        // The earpiece row doubles as the wired-headset row: with a headset plugged in its text
        // and icon switch to headphones, and its click handler below picks whichever of the two
        // devices is available.
        if (availableDevices.contains(AppRTCAudioManager.AudioDevice.WIRED_HEADSET)) {
            earpieceText.setText(R.string.headphones);
            earpieceImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_headset));
        }

        // Only the row for the selected device is made bold, tinted with the theme's primary text
        // colour and given its highlighted icon; WIRED_HEADSET and EARPIECE both land on the
        // shared earpiece row.
        if (selected != null) switch (selected) {
            case BLUETOOTH:
                bluetoothText.setTypeface(Typeface.create(bluetoothText.getTypeface(), Typeface.BOLD));
                bluetoothText.setTextColor(UiUtils.getThemeColor(context, android.R.attr.textColorPrimary));
                bluetoothImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_voip_audiomenu_bluetooth));
                break;
            case WIRED_HEADSET:
                earpieceText.setTypeface(Typeface.create(earpieceText.getTypeface(), Typeface.BOLD));
                earpieceText.setTextColor(UiUtils.getThemeColor(context, android.R.attr.textColorPrimary));
                earpieceImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_content_audiomenu_headset));
                break;
            case EARPIECE:
                earpieceText.setTypeface(Typeface.create(earpieceText.getTypeface(), Typeface.BOLD));
                earpieceText.setTextColor(UiUtils.getThemeColor(context, android.R.attr.textColorPrimary));
                earpieceImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_voip_audiomenu_phone));
                break;
            case SPEAKER_PHONE:
                speakerText.setTypeface(Typeface.create(speakerText.getTypeface(), Typeface.BOLD));
                speakerText.setTextColor(UiUtils.getThemeColor(context, android.R.attr.textColorPrimary));
                speakerImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_voip_audiomenu_speaker));
                break;
        }

        // Each row selects its device through the controller and then closes the sheet.
        bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctrl.selectAudioDeviceOutput(AppRTCAudioManager.AudioDevice.BLUETOOTH);
                dialog.dismiss();
            }
        });

        speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctrl.selectAudioDeviceOutput(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                dialog.dismiss();
            }
        });

        earpiece.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Earpiece wins over a wired headset when both are listed; if neither is, the tap
                // only closes the sheet.
                if (availableDevices.contains(AppRTCAudioManager.AudioDevice.EARPIECE)) {
                    ctrl.selectAudioDeviceOutput(AppRTCAudioManager.AudioDevice.EARPIECE);
                } else if (availableDevices.contains(AppRTCAudioManager.AudioDevice.WIRED_HEADSET)) {
                    ctrl.selectAudioDeviceOutput(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Queries the controller for the live device set and selection and hands both to getIcon, so
     * callers need hold neither.
     */
    public Drawable getCurrentIcon(Context context) {
        AudioController ctrl = EvrizoApplication.getInstance().getMainController().getEngine().getAudioController();

        return getIcon(context, ctrl.getAvailableAudioDevices(), ctrl.getSelectedAudioDevice());
    }

    /**
     * A device-specific label appears only when Bluetooth is among the available devices; with no
     * selection, or without Bluetooth, the label is the speaker string. For example, a selected
     * EARPIECE gives the phone string with Bluetooth available but the speaker string without it.
     */
    public String getLabel(Context context, Set<AppRTCAudioManager.AudioDevice> availableDevices, AppRTCAudioManager.AudioDevice selected) {
        String result = "";
        if (selected == null) {
            result = context.getString(R.string.speaker);
        } else if (availableDevices.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            switch (selected) {
                case BLUETOOTH:
                    result = context.getString(R.string.bluetooth);
                    break;
                case WIRED_HEADSET:
                    result = context.getString(R.string.headphones);
                    break;
                case EARPIECE:
                    result = context.getString(R.string.phone);
                    break;
                case SPEAKER_PHONE:
                    result = context.getString(R.string.speaker);
                    break;
                default:
                    result = context.getString(R.string.speaker);

            }
        } else {
            result = context.getString(R.string.speaker);
        }

        return result;
    }

    /**
     * Makes the same choice as getLabel: with Bluetooth available the selected device gets its
     * _more drawable, while no selection or no Bluetooth gives the plain speaker drawable. Every
     * branch chooses between the _w and _b variant by useWhiteIcons.
     */
    public Drawable getIcon(Context context, Set<AppRTCAudioManager.AudioDevice> availableDevices, AppRTCAudioManager.AudioDevice selected) {
        Drawable result = null;
        if (selected == null) {
            result = useWhiteIcons ? ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_w) : ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_b);
        } else if (availableDevices.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            switch (selected) {
                case BLUETOOTH:
                    result = useWhiteIcons ? ContextCompat.getDrawable(context, R.drawable.voip_control_bluetooth_more_w) : ContextCompat.getDrawable(context, R.drawable.voip_control_bluetooth_more_b);
                    break;
                case WIRED_HEADSET:
                    result = useWhiteIcons ? ContextCompat.getDrawable(context, R.drawable.voip_control_headphone_more_w) : ContextCompat.getDrawable(context, R.drawable.voip_control_headphone_more_b);
                    break;
                case EARPIECE:
                    result = useWhiteIcons ? ContextCompat.getDrawable(context, R.drawable.voip_control_phone_more_w) : ContextCompat.getDrawable(context, R.drawable.voip_control_phone_more_b);
                    break;
                case SPEAKER_PHONE:
                    result = useWhiteIcons ? ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_more_w) : ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_more_b);
                    break;
                default:
                    result = useWhiteIcons ? ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_more_w) : ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_more_b);

            }
        } else {
            result = useWhiteIcons ? ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_w) : ContextCompat.getDrawable(context, R.drawable.voip_control_speaker_b);
        }

        return result;
    }

    /**
     * Closes the most recent sheet, if any; before the first sheet is shown it does nothing.
     */
    public void dismissMenu() {
        BottomSheetDialog dlg = dialog;

        if (dlg != null) {
            dlg.dismiss();
        }
    }

    public void onAudioClick(Context context, ImageView speakerView) {
        toggleSpeaker(context, speakerView);
        // Raises the change notification after the tap has been handled, so bindings observing
        // this object refresh against the new route.
        notifyPropertyChanged(21);
    }
}
