/*
 * Holds typed references to the views of a call-log item layout, plus the CallLogItem bound to
 * them. A subclass constructor passes every view in a fixed argument order to the protected
 * constructor, which stores each view in one final field. Many parameters are named differently
 * from the field that receives them, so argument position decides which view ends up where. The
 * item is written through the abstract setItem and read back through getItem.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import app.calllog.CallLogItem;

public abstract class MediaPlayerBinding extends ViewDataBinding {

    public final LinearLayout bottomLayout;

    public final CircleImageView presenceIcon;

    public final LinearLayout controlsLayout;

    public final TextView timeText;

    public final TextView nameText;

    public final TextView numberText;

    public final View divider;

    public final View dividerBottom;

    public final View dividerTop;

    public final ImageView unreadIndicator;

    public final LinearLayout mediaPlayerLayout;

    public final ProgressBar loadingBar;

    public final TextView moreText;

    public final ImageView callTypeIcon;

    public final ImageView callButton;

    public final ImageView audioRouteButton;

    public final ImageView infoButton;

    public final LinearLayout actionsLayout;

    public final RelativeLayout detailsView;

    public final ImageView secondActionButton;

    public final TextView durationText;

    public final TextView elapsedText;

    public final TextView totalTimeText;

    public final TextView statusIndicator;

    public final LinearLayout swipeDeleteLayout;

    public final DiscreteSeekBar seekBar;

    protected CallLogItem viewModel;

    /**
     * All 26 views are assigned here exactly once; for example the first argument,
     * currentTimeText, is stored in timeText, and the twelfth, coverImage, is stored in
     * presenceIcon.
     */
    protected MediaPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
          TextView currentTimeText, TextView durationText, TextView artistText,
          LinearLayout bottomLayout, View divider, LinearLayout controlsLayout, TextView moreText,
          View dividerBottom, View dividerTop, TextView statusText, TextView titleText,
          CircleImageView coverImage, RelativeLayout seekLayout, ImageView muteButton,
          ProgressBar loadingBar, LinearLayout progressLayout, ImageView nextButton,
          ImageView playButton, ImageView previousButton, LinearLayout repeatLayout,
          ImageView shuffleButton, DiscreteSeekBar volumeSeekBar, LinearLayout volumeLayout,
          TextView totalTimeText, ImageView favoriteButton, TextView albumText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.timeText = currentTimeText;
        // The second argument, named durationText, goes to nameText, not to the durationText
        // field.
        this.nameText = durationText;
        this.numberText = artistText;
        this.bottomLayout = bottomLayout;
        this.divider = divider;
        this.controlsLayout = controlsLayout;
        this.moreText = moreText;
        this.dividerBottom = dividerBottom;
        this.dividerTop = dividerTop;
        // The durationText field instead receives the tenth argument, statusText, so the parameter
        // and the field called durationText hold different views.
        this.durationText = statusText;
        this.elapsedText = titleText;
        this.presenceIcon = coverImage;
        this.detailsView = seekLayout;
        this.callTypeIcon = muteButton;
        this.loadingBar = loadingBar;
        this.mediaPlayerLayout = progressLayout;
        this.callButton = nextButton;
        this.audioRouteButton = playButton;
        this.infoButton = previousButton;
        this.actionsLayout = repeatLayout;
        this.secondActionButton = shuffleButton;
        // The DiscreteSeekBar passed as volumeSeekBar is the one exposed as seekBar.
        this.seekBar = volumeSeekBar;
        this.swipeDeleteLayout = volumeLayout;
        this.totalTimeText = totalTimeText;
        this.unreadIndicator = favoriteButton;
        this.statusIndicator = albumText;
    }

    public abstract void setItem(
            CallLogItem viewModel);

    /**
     * Returns the field as stored, which is null unless a subclass has assigned it.
     */
    public CallLogItem getItem() {
        return viewModel;
    }
}
