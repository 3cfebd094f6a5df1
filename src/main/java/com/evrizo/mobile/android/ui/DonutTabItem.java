package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrizo.mobile.android.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.call.ui.ChartPortion;

/**
 * A tab of the group call log: a donut chart of the calls of one kind with their count in the
 * middle, an icon and a label below. Selecting the tab fills the chart's centre.
 */
public class DonutTabItem extends LinearLayout {

    private final DonutChart chart;
    private final TextView countText;
    private final TextView labelText;
    private final ImageView icon;

    public DonutTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.donut_tab_item, this, true);
        chart = findViewById(R.id.donut_chart);
        countText = findViewById(R.id.donut_count);
        labelText = findViewById(R.id.donut_label);
        icon = findViewById(R.id.donut_icon);
    }

    public void setChartPortions(ChartPortion... portions) {
        chart.setChartPortions(new ArrayList<>(Arrays.asList(portions)));
    }

    public void setCount(int count) {
        countText.setText(String.valueOf(count));
    }

    /**
     * The tab has one label line, line 0.
     */
    public void setLabel(int line, String text) {
        if (line == 0) {
            labelText.setText(text);
        }
    }

    public void setTabIconImage(int drawableRes) {
        icon.setImageResource(drawableRes);
        icon.setVisibility(View.VISIBLE);
    }

    public void setTabIconHidden(boolean hidden) {
        icon.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        chart.setSelected(selected);
    }
}
