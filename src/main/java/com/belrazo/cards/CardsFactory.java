/*
 * Turns a card JSON message into a vertical LinearLayout of card views. Gson parses the text into
 * a CardsEntity, and its components are visited in order. Each component whose id matches a known
 * card type becomes a full-width child. A component's view tag filters it by style: "feed"
 * components are dropped from detail output. "detail" components are dropped from feed output and
 * replaced by a single "View more" row at the end. The branding color is a static value shared by
 * every caller.
 */
package com.belrazo.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.views.AA1CardView;
import com.belrazo.cards.views.AD1CardView;
import com.belrazo.cards.views.AE1CardView;
import com.belrazo.cards.views.AF1CardView;
import com.belrazo.cards.views.AG1CardView;
import com.belrazo.cards.views.AH1CardView;
import com.belrazo.cards.views.AI1CardView;
import com.belrazo.cards.views.AQ1CardView;
import com.belrazo.cards.views.BA1CardView;
import com.belrazo.cards.views.BB1CardView;
import com.belrazo.cards.views.BC1CardView;
import com.belrazo.cards.views.BD1CardView;
import com.belrazo.cards.views.BE1CardView;
import com.belrazo.cards.views.BF1CardView;
import com.belrazo.cards.views.BG1CardView;
import com.belrazo.cards.views.BH1CardView;
import com.belrazo.cards.views.BI1CardView;
import com.belrazo.cards.views.HA1CardView;
import com.belrazo.cards.views.HB1CardView;
import com.belrazo.cards.views.HC1CardView;
import com.belrazo.cards.views.HD1CardView;
import com.belrazo.cards.views.HE1CardView;
import com.belrazo.cards.views.HF1CardView;
import com.belrazo.cards.views.MA1CardView;
import com.belrazo.cards.views.MB1CardView;
import com.belrazo.cards.views.MC1CardView;
import com.belrazo.cards.views.MD1CardView;
import com.belrazo.cards.entity.CardsEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class CardsFactory {

    /**
     * Static and shared across all cards; it is 0 until setBrandingColor is called.
     */
    private static int brandingColor;

    /**
     * Callbacks for user actions; only the card types built with a listener argument receive it.
     */
    public static interface CardsFactoryActionListener {

        void onActionPerform(CardsDef.ButtonType buttonType, String data);

        void onQuickReplyClick(String text, String data);

        void onVideoPlayButtonClick(View btn, String url);

        void setFileImageView(ImageView imageView, String url);
    }

    /**
     * Full rendering: components tagged "feed" are left out.
     */
    public static View createDetailView(Context context, String json, boolean isMyMsg, CardsFactoryActionListener listener) {
        return createView(context, json, "detail", isMyMsg, listener);
    }

    /**
     * Compact rendering: components tagged "detail" are left out and a "View more" row is appended
     * instead.
     */
    public static View createFeedView(Context context, String json, boolean isMyMsg,CardsFactoryActionListener listener) {
        return createView(context, json, "feed", isMyMsg, listener);
    }

    private static View createView(Context context, String json, String viewStyle, boolean isMyMsg, CardsFactoryActionListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Set when at least one component is skipped in feed style, so that the "View more" row is
        // added after the loop.
        boolean needViewMore = false;
        Gson gson = new Gson();
        // A new Gson is built on each call, and the child views follow the order of the components
        // in the JSON data list.
        CardsEntity entity = gson.fromJson(json, CardsEntity.class);
        List<ComponentEntity> data = entity.getData();
        for (ComponentEntity com : data) {
            View view = null;
            // Null entries in the data list are skipped.
            if (com == null) continue;
            String componentView = com.getView();
            // A component with no view tag, or with any tag other than these two, is shown in both
            // styles. Example: in "detail", a "feed" component is dropped; in "feed", a "detail"
            // component is dropped and needViewMore is set.
            if (!TextUtils.isEmpty(componentView)) {
                if (TextUtils.equals(componentView, "feed") && TextUtils.equals(viewStyle, "detail")) continue;
                if (TextUtils.equals(componentView, "detail") && TextUtils.equals(viewStyle, "feed")){
                    needViewMore = true;
                    continue;
                }
            }
            // Unknown ids fall to default and produce no view. The constructors differ: MA1–MD1
            // take only the listener, the B and H types and AQ1 take the style and isMyMsg, and
            // the A types take all four.
            switch (com.getId()) {
                default:
                    break;
                case "MA1":
                    view = new MA1CardView(context, com, listener);
                    break;
                case "MB1":
                    view = new MB1CardView(context, com, listener);
                    break;
                case "MC1":
                    view = new MC1CardView(context, com, listener);
                    break;
                case "BA1":
                    view = new BA1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "BB1":
                    view = new BB1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "BC1":
                    view = new BC1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "BD1":
                    view = new BD1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "BE1":
                    view = new BE1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "BF1":
                    view = new BF1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "BG1":
                    view = new BG1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "BH1":
                    view = new BH1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "BI1":
                    view = new BI1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "AA1":
                    view = new AA1CardView(context, com, viewStyle, isMyMsg, listener);
                    break;
                case "AD1":
                    view = new AD1CardView(context, com, viewStyle, isMyMsg, listener);
                    break;
                case "AE1":
                    view = new AE1CardView(context, com, viewStyle, isMyMsg, listener);
                    break;
                case "AF1":
                    view = new AF1CardView(context, com, viewStyle, isMyMsg, listener);
                    break;
                case "AG1":
                    view = new AG1CardView(context, com, viewStyle, isMyMsg, listener);
                    break;
                case "AH1":
                    view = new AH1CardView(context, com, viewStyle, isMyMsg, listener);
                    break;
                case "AI1":
                    view = new AI1CardView(context, com, viewStyle, isMyMsg, listener);
                    break;
                case "HA1":
                    view = new HA1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "HB1":
                    view = new HB1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "HC1":
                    view = new HC1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "HD1":
                    view = new HD1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "HE1":
                    view = new HE1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "HF1":
                    view = new HF1CardView(context, com, viewStyle, isMyMsg);
                    break;
                case "MD1":
                    view = new MD1CardView(context, com, listener);
                    break;
                case "AQ1":
                    view = new AQ1CardView(context, com, viewStyle, isMyMsg);
                    break;
            }
            // Each card fills the width and wraps its height.
            if (view != null) {
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.addView(view);
            }
        }
        // At most one "View more" row is added. Example: three "detail" components in a feed view
        // still yield one row.
        if (needViewMore){
            // Inflated without a parent, so its layout params are set explicitly before it is
            // added.
            View viewMoreView = LayoutInflater.from(context).inflate(R.layout.layout_ak_1, null, false);
            TextView viewMore = (TextView) viewMoreView.findViewById(R.id.text_view);
            // The localized label is followed by four spaces and a rightward arrow character.
            viewMore.setText(context.getString(R.string.View_more) + "    \u2192");
            viewMoreView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(viewMoreView);
        }
        // The layout is returned even when no component produced a view.
        return layout;
    }

    /**
     * Returns the value last stored by setBrandingColor, or 0 if it was never set.
     */
    public static int getsBrandingColor() {
        return brandingColor;
    }

    public static void setBrandingColor(int brandingColor) {
        CardsFactory.brandingColor = brandingColor;
    }
}
