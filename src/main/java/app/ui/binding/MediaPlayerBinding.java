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

/**
 * Abstract holder for the views of a player-style layout, bound to a CallLogItem as its model.
 */
public abstract class MediaPlayerBinding extends ViewDataBinding {

    public final LinearLayout bottomLayout;

    public final CircleImageView coverImage;

    public final LinearLayout controlsLayout;

    public final TextView currentTimeText;

    public final TextView durationText;

    public final TextView artistText;

    /**
     * The three dividers are typed as plain View, so only generic View properties apply to them.
     */
    public final View divider;

    public final View dividerBottom;

    public final View dividerTop;

    public final ImageView favoriteButton;

    public final LinearLayout progressLayout;

    public final ProgressBar loadingBar;

    public final TextView moreText;

    public final ImageView muteButton;

    public final ImageView nextButton;

    public final ImageView playButton;

    public final ImageView previousButton;

    public final LinearLayout repeatLayout;

    public final RelativeLayout seekLayout;

    public final ImageView shuffleButton;

    public final TextView statusText;

    public final TextView titleText;

    public final TextView totalTimeText;

    public final TextView albumText;

    public final LinearLayout volumeLayout;

    public final DiscreteSeekBar volumeSeekBar;

    protected CallLogItem mViewModel;

    /**
     * Parameter order does not follow field order. For example, currentTimeText comes first and
     * albumText last. Many arguments share TextView or ImageView, so a misplaced one compiles
     * silently.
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
        this.currentTimeText = currentTimeText;
        this.durationText = durationText;
        this.artistText = artistText;
        this.bottomLayout = bottomLayout;
        this.divider = divider;
        this.controlsLayout = controlsLayout;
        this.moreText = moreText;
        this.dividerBottom = dividerBottom;
        this.dividerTop = dividerTop;
        this.statusText = statusText;
        this.titleText = titleText;
        this.coverImage = coverImage;
        this.seekLayout = seekLayout;
        this.muteButton = muteButton;
        this.loadingBar = loadingBar;
        this.progressLayout = progressLayout;
        this.nextButton = nextButton;
        this.playButton = playButton;
        this.previousButton = previousButton;
        this.repeatLayout = repeatLayout;
        this.shuffleButton = shuffleButton;
        this.volumeSeekBar = volumeSeekBar;
        this.volumeLayout = volumeLayout;
        this.totalTimeText = totalTimeText;
        this.favoriteButton = favoriteButton;
        this.albumText = albumText;
    }

    /**
     * Subclasses store the item in mViewModel so that getViewModel can return it.
     */
    public abstract void setViewModel(
            CallLogItem viewModel);

    /**
     * Returns whatever a subclass last stored, or null if none has been stored.
     */
    public CallLogItem getViewModel() {
        return mViewModel;
    }
}
