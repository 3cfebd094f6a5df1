/*
 * Base of the card component views. The constructor stores the component, the style, whether the
 * message is the reader's own and the action listener, then calls the subclass's build, which
 * stacks views vertically through the add helpers here. Each helper skips its part when the
 * component lacks the data, so a sparse component gives a short card. Text colour follows isMyMsg
 * and accents follow the branding colour. The feed style clamps texts that the detail style shows
 * whole, and taps go to the listener when there is one.
 */
package com.belrazo.cards.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.cards.widget.ChartViewFactory;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * What every card view shares: a vertical block built in code from its component, in the "feed"
 * or "detail" style, coloured for the sender's own messages or others', with the branding colour
 * on its accents. Buttons, quick replies, videos and file pictures go to the factory's listener;
 * without one, pictures load through Glide and links open in a viewer.
 */
public abstract class AbsCardView extends LinearLayout {
    protected final ComponentEntity component;
    protected final String viewStyle;
    protected final boolean isMyMsg;
    /**
     * May be null. Then buttons, quick replies and video taps do nothing, pictures load through
     * Glide, and links open through UIDevice.
     */
    protected final CardsFactory.CardsFactoryActionListener listener;

    protected AbsCardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg,
            CardsFactory.CardsFactoryActionListener listener) {
        super(context);
        this.component = component;
        this.viewStyle = viewStyle;
        this.isMyMsg = isMyMsg;
        this.listener = listener;
        setOrientation(VERTICAL);
        int pad = dp(8);
        // Padding is 8 dp at the sides and half that, 4 dp, at the top and bottom.
        setPadding(pad, pad / 2, pad, pad / 2);
        // build runs inside this constructor, before any subclass constructor body. A subclass's
        // build can therefore use only the fields set here, not fields of its own.
        build();
    }

    /** Adds the component's views. */
    protected abstract void build();

    protected boolean isDetail() {
        // Any style other than detail, including null, is treated as feed.
        return TextUtils.equals(viewStyle, "detail");
    }

    protected int dp(int value) {
        // Converts dp to pixels and truncates: for example, 8 dp at a density of 1.5 gives 12 px,
        // and 1 dp at 1.5 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    protected int textColor() {
        return isMyMsg ? Color.WHITE : 0xff212121;
    }

    protected int accentColor() {
        int branding = CardsFactory.getsBrandingColor();
        // A branding colour of 0 counts as unset and falls back to the default blue.
        return branding != 0 ? branding : 0xff1e88e5;
    }

    protected TextView addText(String text, float sizeSp, boolean bold) {
        // Returns null and adds nothing for null or empty text, which lets callers pass optional
        // component fields directly.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(textColor());
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Feed cards cut text after three lines and end it with an ellipsis.
        if (!isDetail()) {
            view.setMaxLines(3);
            view.setEllipsize(TextUtils.TruncateAt.END);
        }
        addView(view);
        return view;
    }

    protected void addTitle() {
        addText(component.getTitle(), 16, true);
    }

    protected void addSubtitle() {
        addText(component.getSubtitle(), 13, false);
    }

    protected void addBody() {
        addText(component.getText(), 14, false);
    }

    /** The component's picture, loaded by the listener, or by Glide when there is none. */
    protected ImageView addImage(String url, int heightDp) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, dp(heightDp)));
        // The listener, when present, loads the picture itself. The view has already been added at
        // full width and the given height.
        if (listener != null) {
            listener.setFileImageView(image, url);
        } else {
            Glide.with(getContext()).load(url).into(image);
        }
        return image;
    }

    protected void addFields(boolean bullets) {
        List<ComponentEntity.FieldEntity> fields = component.getFields();
        if (fields == null) {
            return;
        }
        for (ComponentEntity.FieldEntity field : fields) {
            // With bullets, each line is a bullet and the value. Otherwise it is the label, a
            // colon and the value, or the value alone when the label is empty.
            String line = bullets ? "\u2022 " + field.getValue()
                    : (TextUtils.isEmpty(field.getLabel()) ? "" : field.getLabel() + ": ") + field.getValue();
            addText(line, 14, false);
        }
    }

    protected void addChart() {
        // A chart needs both a graph and a model. The factory may still return null, and then
        // nothing is added.
        if (component.getGraph() == null || component.getModel() == null) {
            return;
        }
        View chart = new ChartViewFactory().createView(getContext(), component);
        if (chart != null) {
            addView(chart, new LayoutParams(LayoutParams.MATCH_PARENT, dp(isDetail() ? 260 : 160)));
        }
    }

    protected void addDivider() {
        View line = new View(getContext());
        line.setBackgroundColor(isMyMsg ? 0x80ffffff : 0xffdddddd);
        // The line is half a dp high, rounded down but at least one pixel: density 3 gives 1 px,
        // and density 1 gives 0, which becomes 1 px.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2));
        params.topMargin = dp(4);
        params.bottomMargin = dp(4);
        addView(line, params);
    }

    protected void addProgress() {
        Integer progress = component.getProgress();
        if (progress == null) {
            return;
        }
        ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        // The value is clamped to 0 to 100; for example, 150 shows as full and -5 as empty.
        bar.setProgress(Math.max(0, Math.min(100, progress)));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** One button per entry of the list, in a column or a row; taps go to the listener. */
    protected void addButtons(List<ComponentEntity.ButtonEntity> buttons, boolean row, final boolean quickReplies) {
        if (buttons == null || buttons.isEmpty()) {
            return;
        }
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(row ? HORIZONTAL : VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        for (final ComponentEntity.ButtonEntity entity : buttons) {
            Button button = new Button(getContext());
            button.setText(entity.getText());
            button.setTextColor(accentColor());
            button.setAllCaps(false);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    // Everything in a quick-reply list, and any button typed reply, is sent as a
                    // quick reply with its text and data.
                    if (quickReplies || entity.getType() == CardsDef.ButtonType.reply) {
                        listener.onQuickReplyClick(entity.getText(), entity.getData());
                    } else {
                        // Buttons without a type act as postback.
                        listener.onActionPerform(entity.getType() != null ? entity.getType() : CardsDef.ButtonType.postback,
                                entity.getData());
                    }
                }
            });
            // In a row every button gets zero width and weight 1, so the buttons share the width
            // equally. In a column each button fills the width.
            container.addView(button, row ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The video's picture with a play button; a tap asks the listener to play it. */
    protected void addVideo() {
        final String video = component.getVideo();
        if (TextUtils.isEmpty(video)) {
            return;
        }
        // The picture is optional; the play button appears whenever there is a video address.
        addImage(component.getImage(), 160);
        final Button play = new Button(getContext());
        play.setText("\u25B6");
        play.setTextColor(accentColor());
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoPlayButtonClick(play, video);
                }
            }
        });
        addView(play, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The address as a link; a tap opens it through the listener, or in a viewer when there is none. */
    protected void addLink() {
        final String url = component.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The shown text is never empty here, because the address is checked above, so addText
        // always returns a view.
        TextView link = addText(TextUtils.isEmpty(component.getTitle()) ? url : component.getTitle(), 14, false);
        link.setTextColor(accentColor());
        link.setPaintFlags(link.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        link.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener treats the tap as a url action, with the address as its data.
                    listener.onActionPerform(CardsDef.ButtonType.url, url);
                } else {
                    UIDevice.openURL(getContext(), url);
                }
            }
        });
    }
}
