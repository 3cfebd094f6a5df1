/*
 * Builds and fills the rows of a settings list through static helpers and keeps no state of its
 * own. The factory methods inflate the shared row layout and set its background and padding for
 * its place in a group: top, bottom, standalone, padded or unpadded. They then attach a Holder of
 * the row's widgets as the view tag; the header factory inflates a separate layout and attaches no
 * Holder. bindView copies a CellMenuRowItem into that Holder: padding, label, colours, detail
 * text, disclosure mark, subtitle, icon and switch. The Holder methods check each widget for null,
 * so layouts that lack one still bind.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImagePathUtil;
import com.belrazo.sdk.R;

public class CellMenuRowAdapter {

    /**
     * Changes only the left and right padding and keeps top and bottom; a resource id of 0 means
     * row_cell_padding is used.
     */
    private static void applyPaddingRes(Context context, View view, int paddingResId) {
        int padding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        if (paddingResId != 0) {
            padding = context.getResources().getDimensionPixelSize(paddingResId);
        }
        int bottom = view.getPaddingBottom();
        view.setPadding(padding, view.getPaddingTop(), padding, bottom);
    }

    public static void bindView(View view, Holder holder, CellMenuRowItem item,
            boolean showDialogView) {

        // Runs on every bind, so it replaces the horizontal padding the factory set, including the
        // zero padding from newOriginalView, with the item's dimension or row_cell_padding.
        applyPaddingRes(view.getContext(), view, item.getPaddingResource());

        if (item.getProvidedLabel() != null) {
            holder.labelView.setText(item.getProvidedLabel());
            View disclosure = holder.disclosure;
            if (item.isDisclosure()) {
                if (item.getDisclosureResId() != 0) {
                    disclosure.setBackgroundResource(item.getDisclosureResId());
                }
                disclosure.setVisibility(View.VISIBLE);
            } else {
                disclosure.setVisibility(View.GONE);
            }

        }
        // A colour of 0 means unset and falls back to black, so a label that is bound again never
        // keeps the previous item's colour.
        if (item.getTextColor() != 0) {
            holder.labelView.setTextColor(item.getTextColor());
        } else {
            holder.labelView.setTextColor(Color.BLACK);
        }

        // A gravity of 0 leaves the label's current gravity as it is.
        if (item.getGravity() != 0) {
            holder.labelView.setGravity(item.getGravity());
        }
        // This runs even when the label is null, which leaves the label empty.
        holder.labelView.setText(item.getProvidedLabel());
        holder.setDetailText(item.getProvidedValue());
        holder.disclosure.setVisibility(item.isDisclosure() ? View.VISIBLE : View.GONE);
        if (item.getDisclosureResId() != 0) {
            holder.disclosure.setBackgroundResource(item.getDisclosureResId());
        }
        holder.setSubTitle(item.getSubTitle());

        if (item.getIconPath() != null) {
            holder.setIcon(item.getIconPath());
        }

        // Icons are chosen in this order: resource id, then path, then default resource. For
        // example, an item with both a resource id and a path shows the resource. With none of the
        // three, the icon is hidden.
        if (item.getIconResId() != 0) {
            holder.setIconRes(item.getIconResId());
            holder.showIcon(true);
        } else if (item.getIconPath() != null) {
            holder.setIcon(item.getIconPath());
            holder.showIcon(true);
        } else if (item.getDefaultResId() != 0) {
            holder.setIconRes(item.getDefaultResId());
            holder.showIcon(true);
        } else {
            holder.showIcon(false);
        }

        // A provided icon resource of 0 hides the detail icon; any other value becomes its
        // background.
        if (item.getProvidedIconRes() == 0) {
            holder.detailIcon.setVisibility(View.GONE);
        } else {
            holder.detailIcon.setVisibility(View.VISIBLE);
            holder.detailIcon.setBackgroundResource(item.getProvidedIconRes());
        }

        // setChecked runs after the item's listener is attached, so a state change here reaches
        // that listener. With no listener on the item, any listener the switch had before is
        // removed.
        if (item.getWidgetType() == CellMenuRowItem.WidgetType.Switch) {
            holder.switchView.setVisibility(View.VISIBLE);
            if (item.getOnCheckedChangeListener() != null) {
                holder.switchView.setOnCheckedChangeListener(item.getOnCheckedChangeListener());
            } else {
                holder.switchView.setOnCheckedChangeListener(null);
            }
            holder.setChecked(item.isChecked());
        } else {
            holder.switchView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the title straight from the item's field and needs no Holder, which suits the header
     * layout made by newHeaderView.
     */
    public static void binderHeaderView(View view, CellMenuRowItem item) {
        TextView textView = (TextView) view.findViewById(R.id.tv_header_title);
        textView.setText(item.mHeaderTitle);
    }

    /**
     * Set up the same way as newStandaloneView: the plain cell background plus standard padding.
     */
    public static View newBottomView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        view.findViewById(R.id.layout_row_cell_menu).setBackgroundResource(R.drawable.cell);
        applyStandardPadding(context, view);
        newViewWithHolder(view);
        return view;
    }

    public static View newHeaderView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_cell_header, null);
        return v;
    }

    /**
     * Zero padding on every side and no background, although bindView later sets the horizontal
     * padding again.
     */
    public static View newOriginalView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        v.setPadding(0, 0, 0, 0);
        v.findViewById(R.id.layout_row_cell_menu).setBackgroundResource(0);
        newViewWithHolder(v);
        return v;
    }

    public static View newStandaloneView(Context context) {
        return newTopView(context, true);
    }

    public static View newTopView(Context context) {
        return newTopView(context, false);
    }

    /**
     * Adds horizontal cell padding only and keeps the layout's own background.
     */
    public static View newView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        v.setPadding(padding, 0, padding, 0);
        newViewWithHolder(v);
        return v;
    }

    /**
     * Every factory except newHeaderView calls this, so their views carry the Holder tag that
     * bindView reads; any id the layout lacks leaves that field null.
     */
    public static void newViewWithHolder(View v) {
        Holder holder = new Holder();
        holder.labelView = (TextView) v.findViewById(R.id.tv_row_label);
        holder.detailView = (TextView) v.findViewById(R.id.tv_row_provided_value);
        holder.disclosure = v.findViewById(R.id.iv_disclosure_row_simple_text);
        holder.icon = (ImageView) v.findViewById(R.id.iv_icon);
        holder.subTitleView = (TextView) v.findViewById(R.id.tv_row_subtitle);
        holder.leftIndicator = (ImageView) v.findViewById(R.id.iv_left_indicator);
        holder.detailIcon = (ImageView) v.findViewById(R.id.iv_provided_icon);
        holder.switchView = (SwitchCompat) v.findViewById(R.id.btn_switch);
        v.setTag(holder);
    }

    /**
     * Standalone rows get the full cell background and standard padding; top rows get the top-cell
     * background and keep the layout's own padding.
     */
    protected static View newTopView(Context context, boolean standalone) {
        View v = null;
        v = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        View layout = v.findViewById(R.id.layout_row_cell_menu);
        if (standalone) {
            layout.setBackgroundResource(R.drawable.cell);
            applyStandardPadding(context, v);
        } else {
            layout.setBackgroundResource(R.drawable.cell_top);
        }

        newViewWithHolder(v);
        return v;
    }

    /**
     * Horizontal padding is row_cell_padding, top padding is 0, and bottom padding is
     * row_cell_top_padding.
     */
    private static void applyStandardPadding(Context context, View v) {
        int hPadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        int vTopPadding =
                context.getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding);
        v.setPadding(hPadding, 0, hPadding, vTopPadding);
    }

    public static class Holder {
        public TextView labelView;
        public TextView detailView;
        public View disclosure;
        public ImageView icon;
        public TextView subTitleView;
        public ImageView leftIndicator;
        public ImageView detailIcon;
        public SwitchCompat switchView;


        public void setChecked(boolean checked) {
            if (switchView != null) {
                switchView.setChecked(checked);
            }
        }

        public void setDetailText(CharSequence detail) {
            if (detailView != null) {
                if (detail != null) {
                    detailView.setText(detail);
                    // Whenever detail text is shown, it gets this fixed colour.
                    detailView.setTextColor(Color.rgb(0x21, 0x3f, 0x7d));
                    detailView.setVisibility(View.VISIBLE);
                } else {
                    detailView.setVisibility(View.GONE);
                }
            }
        }

        public void setIcon(CharSequence icon) {
            if (this.icon == null || icon == null)
                return;
            // Clears any white tint left by setIconRes, so an image loaded from a path shows its
            // own colours.
            this.icon.clearColorFilter();
            this.icon.setImageURI(ImagePathUtil.toUri(icon.toString()));
            this.icon.setVisibility(View.VISIBLE);
        }

        public void setIconRes(int id) {
            if (this.icon != null) {
                this.icon.setImageResource(id);

                // Applies only on Android 10 (API 29) and later, where setForceDarkAllowed exists,
                // and only while the app is in dark mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && AndroidUtils.isDarkMode(ApplicationDelegate.getContext())) {
                    // In dark mode, turn off automatic darkening and tint the icon white
                    this.icon.setForceDarkAllowed(false);
                    this.icon.setColorFilter(Color.WHITE);
                }
            }
        }

        /**
         * Unlike the direct setText in bindView, this hides the label when the text is null.
         */
        public void setLabelText(String text) {
            if (labelView != null) {
                if (text != null) {
                    labelView.setText(text);
                    labelView.setVisibility(View.VISIBLE);
                } else {
                    labelView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Null hides the subtitle; an empty string keeps it visible but blank.
         */
        public void setSubTitle(CharSequence text) {
            if (subTitleView != null) {
                if (text != null) {
                    subTitleView.setText(text);
                    subTitleView.setVisibility(View.VISIBLE);
                } else {
                    subTitleView.setVisibility(View.GONE);
                }
            }
        }

        public void showIcon(boolean show) {
            if (this.icon != null) {
                this.icon.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

}
