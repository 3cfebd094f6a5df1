/*
 * Builds an MPAndroidChart view for a card component, choosing a line, bar or pie chart from the
 * component's model string and filling it from the component's graph data. createView sets up the
 * chart, axes, legend and description, then hands the data to one of the private add*Data helpers.
 * The axis label formatters read the same graph lists again at draw time, so the entity's labels
 * and data must stay in step with the entries built here. Every chart built here gets this factory
 * as its selection listener, which only logs, and an unknown model yields null.
 */
package com.belrazo.cards.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.cards.entity.GraphEntity;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class ChartViewFactory implements OnChartValueSelectedListener {

    /**
     * Matches the model against the exact strings "line", "bar|columns" and "pie"; any other
     * value, including a difference in case, falls through to the null return, so callers must
     * handle a missing view.
     */
    public View createView(Context context, final ComponentEntity entity) {

        if (entity.getModel().equals("line")) {
            final LineChart mChart = new LineChart(context);
            // Selection callbacks come back to onValueSelected and onNothingSelected below.
            mChart.setOnChartValueSelectedListener(this);

            mChart.getDescription().setEnabled(true);

            // enable touch gestures
            mChart.setTouchEnabled(true);

            mChart.setDragDecelerationFrictionCoef(0.9f);
            mChart.setDragEnabled(false);
            mChart.setScaleEnabled(false);
            mChart.setDrawGridBackground(false);
            mChart.setHighlightPerDragEnabled(true);

            // if disabled, scaling can be done on x- and y-axis separately
            mChart.setPinchZoom(true);

            // set an alternative background color
            mChart.setBackgroundColor(Color.WHITE);

            // Data is attached before animateX so the 2500 ms animation has entries to reveal from
            // left to right.
            addLineData(mChart, entity);

            mChart.animateX(2500);

            Legend l = mChart.getLegend();
            l.setForm(Legend.LegendForm.LINE);
            l.setTextSize(11f);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setTextSize(11f);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            // The label count equals the number of points in the first group and is forced, so
            // exactly that many evenly spaced labels are drawn; if the x values run 1 to 5, that
            // gives labels at 1, 2, 3, 4 and 5.
            xAxis.setLabelCount(entity.getGraph().getGroups().get(0).getData().size(), true);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Turns an x value into a label by subtracting one, so x values are expected
                    // to start at 1: value 1.0 reads label_x[0] and value 4.0 reads label_x[3].
                    // The int cast truncates fractional values.
                    return entity.getGraph().getLabel_x().get((int) value - 1);
                }
            });

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setTextColor(ColorTemplate.getHoloBlue());
            leftAxis.setDrawGridLines(true);
            leftAxis.setTextColor(Color.BLACK);
            leftAxis.setGranularityEnabled(true);
            // Reuses the first group's point count for the y labels, so they are spread evenly
            // between the axis minimum and maximum whatever the data values are.
            leftAxis.setLabelCount(entity.getGraph().getGroups().get(0).getData().size(), true);

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);

            // Replaces the default description with the graph's x-axis caption, drawn in black.
            Description description = new Description();
            description.setText(entity.getGraph().getAxis_x());
            description.setTextColor(Color.BLACK);

            mChart.setDescription(description);

            return mChart;
        } else if (entity.getModel().equals("bar|columns")) {
            final BarChart barChart = new BarChart(context);
            barChart.setOnChartValueSelectedListener(this);

            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(true);

            barChart.getDescription().setEnabled(true);

            barChart.setBackgroundColor(Color.WHITE);
            barChart.setDragEnabled(false);
            barChart.setScaleEnabled(false);

            // if more than 60 entries are displayed in the chart, no values will be drawn
            barChart.setMaxVisibleValueCount(60);

            // scaling can now only be done on x- and y-axis separately
            barChart.setPinchZoom(false);

            barChart.setDrawGridBackground(false);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            xAxis.setGranularity(1f);

            // One label per data item, but not forced, so the library may place fewer labels when
            // space is short.
            xAxis.setLabelCount(entity.getGraph().getData().size(), false);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // addBarData places bars at x = 1, 2, 3 and so on, so subtracting one gives
                    // the data index, e.g. value 2 reads data[1]. Values below 1, such as an axis
                    // start at 0, get an empty label instead of index -1.
                    int groupNum = (int)value -1;
                    if( groupNum <0 ){
                        return "";
                    }
                    return entity.getGraph().getData().get(groupNum).getLabel();
                }
            });

            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            // Adds 15 percent headroom above the tallest bar, while the fixed minimum of 0 keeps
            // every bar anchored at the baseline.
            leftAxis.setSpaceTop(15f);
            leftAxis.setAxisMinimum(0f);

            YAxis rightAxis = barChart.getAxisRight();
            rightAxis.setEnabled(false);

            Legend l = barChart.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
            l.setForm(Legend.LegendForm.SQUARE);
            l.setFormSize(9f);
            l.setTextSize(11f);
            l.setXEntrySpace(4f);

            Description description = new Description();
            description.setText(entity.getGraph().getAxis_x());
            description.setTextColor(Color.BLACK);

            barChart.setDescription(description);

            // Data is set after the axes are configured, and unlike the other two charts this one
            // is not animated.
            addBarData(barChart, entity);

            return barChart;


        } else if (entity.getModel().equals("pie")) {

            final PieChart chart = new PieChart(context);
            // Slice values are shown as shares of the total; together with the PercentFormatter in
            // addPieData, slices of 30 and 10 display as 75 % and 25 %.
            chart.setUsePercentValues(true);
            chart.getDescription().setEnabled(false);

            chart.setExtraOffsets(5, 10, 5, 5);

            chart.setBackgroundColor(Color.WHITE);

            chart.setDragDecelerationFrictionCoef(0.95f);

            chart.setCenterText(entity.getGraph().getTitle());

            chart.setDrawHoleEnabled(true);
            chart.setHoleColor(Color.WHITE);

            chart.setTransparentCircleColor(Color.WHITE);
            chart.setTransparentCircleAlpha(110);

            // Both radii are percentages of the pie radius, so a thin translucent ring sits
            // between the 58 % hole and the 61 % circle.
            chart.setHoleRadius(58f);
            chart.setTransparentCircleRadius(61f);

            chart.setDrawCenterText(true);

            chart.setRotationAngle(0);
            // enable rotation of the chart by touch
            chart.setRotationEnabled(true);
            chart.setHighlightPerTapEnabled(true);

            // add a selection listener
            chart.setOnChartValueSelectedListener(this);
            // Data is attached before animateY so the 1400 ms ease-in-out animation has slices to
            // draw.
            addPieData(chart, entity);

            chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);


            // entry label styling
            chart.setEntryLabelColor(Color.WHITE);
            chart.setEntryLabelTextSize(12f);
            Legend l = chart.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            l.setOrientation(Legend.LegendOrientation.VERTICAL);
            l.setDrawInside(false);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(0f);
            l.setYOffset(0f);

            return chart;
        }

        return null;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Only logs the selected entry's text and changes no state.
        Log.i("Entry selected", e.toString());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * Builds one LineDataSet per group, with the group subtitle as its legend label. Each row of a
     * group's data is a pair whose item 0 is x and item 1 is y, both converted with Float.valueOf.
     * Every set is tied to the left axis, matching the disabled right axis.
     */
    private void addLineData(LineChart mChart , ComponentEntity entity) {

        List<GraphEntity.GroupEntity> groups = entity.getGraph().getGroups();
        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        for(GraphEntity.GroupEntity group : groups) {
            List<Entry> values = new ArrayList<Entry>();
            for(int j=0; j<group.getData().size(); j++)
                values.add(new Entry(Float.valueOf(group.getData().get(j).get(0)), Float.valueOf(group.getData().get(j).get(1))));

            LineDataSet d = new LineDataSet(values, group.getSubtitle());
            d.setAxisDependency(YAxis.AxisDependency.LEFT);
            // The colour defaults to holo blue and only a group marked red switches to Color.RED,
            // so every other colour value draws blue. The fill colour below stays holo blue either
            // way.
            int color = ColorTemplate.getHoloBlue();
            if( group.getColor() == CardsDef.Color.blue )
                color = ColorTemplate.getHoloBlue();
            else if( group.getColor() == CardsDef.Color.red )
                color = Color.RED;
            d.setColor(color);
            d.setCircleColor(Color.GRAY);
            d.setLineWidth(2f);
            d.setCircleRadius(3f);
            d.setFillAlpha(65);
            d.setFillColor(ColorTemplate.getHoloBlue());
            d.setHighLightColor(Color.rgb(244, 117, 117));
            d.setDrawCircleHole(true);
            dataSets.add(d);
        }

        LineData data = new LineData(dataSets);
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);

        mChart.setData(data);
    }

    /**
     * Makes one PieEntry per graph data item, labelled with that item's label, and the graph title
     * names the single data set.
     */
    private void addPieData(PieChart mChart, ComponentEntity entity) {

            ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
            for(GraphEntity.DataEntity data : entity.getGraph().getData()){
                entries.add(new PieEntry(Float.valueOf(data.getValue()), data.getLabel()));
            }

            PieDataSet dataSet = new PieDataSet(entries, entity.getGraph().getTitle());
            dataSet.setDrawIcons(false);
            dataSet.setSliceSpace(3f);

            dataSet.setIconsOffset(new MPPointF(0f, 40f));
            dataSet.setSelectionShift(5f);

            ArrayList<Integer> colors = new ArrayList<Integer>();
            // Joins five library palettes and holo blue into one list, and the library picks slice
            // colours by index modulo the list size, so slices past the end reuse colours from the
            // start.
            for (int c : ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c);
            for (int c : ColorTemplate.JOYFUL_COLORS)
                colors.add(c);
            for (int c : ColorTemplate.PASTEL_COLORS)
                colors.add(c);
            for (int c : ColorTemplate.COLORFUL_COLORS)
                colors.add(c);
            for (int c : ColorTemplate.LIBERTY_COLORS)
                colors.add(c);
            colors.add(ColorTemplate.getHoloBlue());
            dataSet.setColors(colors);

            PieData pieData = new PieData(dataSet);
            pieData.setValueFormatter(new PercentFormatter());
            pieData.setValueTextSize(11f);
            pieData.setValueTextColor(Color.WHITE);
            mChart.setData(pieData);
            // Clears any highlight left from earlier data, and invalidate forces a redraw with the
            // new entries.
            mChart.highlightValues(null);
            mChart.invalidate();

    }




    /**
     * Numbers the entries from 1 in data order so the first item sits at x = 1, matching the axis
     * formatter; three items with values 4, 7 and 2 become (1,4), (2,7) and (3,2).
     */
    private void addBarData(BarChart mChart, ComponentEntity entity) {

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        int i = 1;
        for(GraphEntity.DataEntity dataEntity:entity.getGraph().getData())
        {
            yVals1.add(new BarEntry(i , Float.valueOf(dataEntity.getValue())));
            i++;
        }

        // When the chart already holds a data set, its values are swapped in place and both the
        // data and the chart are notified so ranges are recomputed. createView always passes a new
        // chart, so from there the else branch builds the set.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            BarDataSet set1;

            set1 = new BarDataSet(yVals1, entity.getGraph().getTitle());

            set1.setDrawIcons(false);

            // Bars take the VORDIPLOM palette colours in turn, and the palette repeats once its
            // colours run out.
            set1.setColors(ColorTemplate.VORDIPLOM_COLORS);

            ArrayList dataSets = new ArrayList();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            // Bars are 0.9 x units wide on 1-unit spacing, which leaves a 0.1 gap between
            // neighbours.
            data.setBarWidth(0.9f);

            mChart.setData(data);
        }
    }
}
