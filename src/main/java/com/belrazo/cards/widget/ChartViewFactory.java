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
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.cards.entity.GraphEntity;

import j5.b_2;
import j5.g_2;
import j5.h_2;

import java.util.ArrayList;
import java.util.List;

import k5.i_2;
import k5.l_2;
import k5.m_2;
import k5.p_2;
import k5.q_2;

import o5.f_2;

import p5.d_2;

public class ChartViewFactory implements d_2 {

    public View createView(Context context, final ComponentEntity entity) {

        // The model string must match exactly, including the literal "bar|columns". Any other
        // model falls through and createView returns null.
        if (entity.getModel().equals("line")) {
            final LineChart mChart = new LineChart(context);
            mChart.setOnChartValueSelectedListener(this);

            mChart.getDescription().g(true);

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

            addLineData(mChart, entity);

            mChart.f(2500);

            j5.d_2 l = mChart.getLegend();
            l.J(j5.d_2.c_2.LINE);
            l.i(11f);
            l.N(j5.d_2.g_2.BOTTOM);
            l.L(j5.d_2.d_3.LEFT);
            l.M(j5.d_2.e_2.HORIZONTAL);
            l.H(false);

            g_2 xAxis = mChart.getXAxis();
            xAxis.i(11f);
            xAxis.G(false);
            xAxis.F(false);
            xAxis.R(g_2.a_2.BOTTOM);
            xAxis.H(1f);
            // Reads only the first group's data, so an entity with no groups throws here.
            xAxis.K(entity.getGraph().getGroups().get(0).getData().size(), true);
            xAxis.N(new l5.d_2() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Line x values are used directly as 1-based positions into label_x, so x = 1
                    // shows label_x[0]. An x of 0, or one past the list's size, throws instead of
                    // returning a label.
                    return entity.getGraph().getLabel_x().get((int) value - 1);
                }
            });

            h_2 leftAxis = mChart.getAxisLeft();
            leftAxis.h(s5.a_2.c());
            leftAxis.G(true);
            leftAxis.h(Color.BLACK);
            leftAxis.I(true);
            // Also sized from the first group only; other groups with more points are not counted.
            leftAxis.K(entity.getGraph().getGroups().get(0).getData().size(), true);

            h_2 rightAxis = mChart.getAxisRight();
            rightAxis.g(false);

            b_2 description = new b_2();
            description.n(entity.getGraph().getAxis_x());
            description.h(Color.BLACK);

            mChart.setDescription(description);

            return mChart;
        } else if (entity.getModel().equals("bar|columns")) {
            final BarChart barChart = new BarChart(context);
            barChart.setOnChartValueSelectedListener(this);

            barChart.setDrawBarShadow(false);
            barChart.setDrawValueAboveBar(true);

            barChart.getDescription().g(true);

            barChart.setBackgroundColor(Color.WHITE);
            barChart.setDragEnabled(false);
            barChart.setScaleEnabled(false);

            // if more than 60 entries are displayed in the chart, no values will be drawn
            barChart.setMaxVisibleValueCount(60);

            // scaling can now only be done on x- and y-axis separately
            barChart.setPinchZoom(false);

            barChart.setDrawGridBackground(false);

            g_2 xAxis = barChart.getXAxis();
            xAxis.R(g_2.a_2.BOTTOM);
            xAxis.G(false);
            xAxis.H(1f);

            xAxis.K(entity.getGraph().getData().size(), false);
            xAxis.N(new l5.d_2() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Bars are placed at x = 1, 2, … (see addBarData), so x = 3 maps to data index
                    // 2. Positions below 1 get an empty label. Positions above the data size are
                    // not guarded.
                    int groupNum = (int)value -1;
                    if( groupNum <0 ){
                        return "";
                    }
                    return entity.getGraph().getData().get(groupNum).getLabel();
                }
            });

            h_2 leftAxis = barChart.getAxisLeft();
            leftAxis.d0(h_2.b_2.OUTSIDE_CHART);
            leftAxis.e0(15f);
            leftAxis.E(0f);

            h_2 rightAxis = barChart.getAxisRight();
            rightAxis.g(false);

            j5.d_2 l = barChart.getLegend();
            l.N(j5.d_2.g_2.BOTTOM);
            l.L(j5.d_2.d_3.LEFT);
            l.M(j5.d_2.e_2.HORIZONTAL);
            l.H(false);
            l.J(j5.d_2.c_2.SQUARE);
            l.K(9f);
            l.i(11f);
            l.O(4f);

            b_2 description = new b_2();
            description.n(entity.getGraph().getAxis_x());
            description.h(Color.BLACK);

            barChart.setDescription(description);

            // Bar data is attached after the axes and legend are configured, unlike the line
            // chart, which gets its data first.
            addBarData(barChart, entity);

            return barChart;


        } else if (entity.getModel().equals("pie")) {

            final PieChart chart = new PieChart(context);
            // Slices are shown as shares of the total, so values 30 and 10 display as 75% and 25%.
            chart.setUsePercentValues(true);
            chart.getDescription().g(false);

            chart.u(5, 10, 5, 5);

            chart.setBackgroundColor(Color.WHITE);

            chart.setDragDecelerationFrictionCoef(0.95f);

            chart.setCenterText(entity.getGraph().getTitle());

            chart.setDrawHoleEnabled(true);
            chart.setHoleColor(Color.WHITE);

            chart.setTransparentCircleColor(Color.WHITE);
            chart.setTransparentCircleAlpha(110);

            // The transparent circle (61) is slightly larger than the hole (58), leaving a thin
            // ring between them.
            chart.setHoleRadius(58f);
            chart.setTransparentCircleRadius(61f);

            chart.setDrawCenterText(true);

            chart.setRotationAngle(0);
            // enable rotation of the chart by touch
            chart.setRotationEnabled(true);
            chart.setHighlightPerTapEnabled(true);

            // add a selection listener
            chart.setOnChartValueSelectedListener(this);
            // Data is attached before the legend is styled below.
            addPieData(chart, entity);

            chart.g(1400, h5.b_2.c_2.EaseInOutQuad);


            // entry label styling
            chart.setEntryLabelColor(Color.WHITE);
            chart.setEntryLabelTextSize(12f);
            j5.d_2 l = chart.getLegend();
            l.N(j5.d_2.g_2.TOP);
            l.L(j5.d_2.d_3.RIGHT);
            l.M(j5.d_2.e_2.VERTICAL);
            l.H(false);
            l.O(7f);
            l.P(0f);
            l.j(0f);

            return chart;
        }

        // Callers must handle null for unrecognized models.
        return null;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    private void addLineData(LineChart mChart , ComponentEntity entity) {

        List<GraphEntity.GroupEntity> groups = entity.getGraph().getGroups();
        List<f_2> dataSets = new ArrayList<f_2>();
        for(GraphEntity.GroupEntity group : groups) {
            List<Entry> values = new ArrayList<Entry>();
            for(int j=0; j<group.getData().size(); j++)
                values.add(new Entry(Float.valueOf(group.getData().get(j).get(0)), Float.valueOf(group.getData().get(j).get(1))));

            m_2 d = new m_2(values, group.getSubtitle());
            d.S0(h_2.a_2.LEFT);
            // Blue and any unmatched color use the same default, so only red changes the line
            // color.
            int color = s5.a_2.c();
            if( group.getColor() == CardsDef.Color.blue )
                color = s5.a_2.c();
            else if( group.getColor() == CardsDef.Color.red )
                color = Color.RED;
            d.T0(color);
            d.j1(Color.GRAY);
            d.h1(2f);
            d.k1(3f);
            d.f1(65);
            d.g1(s5.a_2.c());
            d.e1(Color.rgb(244, 117, 117));
            d.l1(true);
            dataSets.add(d);
        }

        i_2<f_2> data = new l_2(dataSets);
        data.u(Color.WHITE);
        data.v(9f);

        mChart.setData(data);
    }

    private void addPieData(PieChart mChart, ComponentEntity entity) {

            ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
            for(GraphEntity.DataEntity data : entity.getGraph().getData()){
                // The value is parsed with Float.valueOf, so a non-numeric value throws
                // NumberFormatException.
                entries.add(new PieEntry(Float.valueOf(data.getValue()), data.getLabel()));
            }

            q_2 dataSet = new q_2(entries, entity.getGraph().getTitle());
            dataSet.W0(false);
            dataSet.g1(3f);

            dataSet.X0(new s5.e_2(0f, 40f));
            dataSet.f1(5f);

            // The order of these palettes sets which color each slice gets, in entry order. The
            // extra color appended at the end comes last.
            ArrayList<Integer> colors = new ArrayList<Integer>();
            for (int c : s5.a_2.e)
                colors.add(c);
            for (int c : s5.a_2.b)
                colors.add(c);
            for (int c : s5.a_2.d)
                colors.add(c);
            for (int c : s5.a_2.a)
                colors.add(c);
            for (int c : s5.a_2.c)
                colors.add(c);
            colors.add(s5.a_2.c());
            dataSet.U0(colors);

            i_2<o5.i_2> pieData = new p_2(dataSet);
            pieData.t(new l5.g_2());
            pieData.v(11f);
            pieData.u(Color.WHITE);
            mChart.setData(pieData);
            mChart.o(null);
            mChart.invalidate();

    }




    private void addBarData(BarChart mChart, ComponentEntity entity) {

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        // Positions start at 1, not 0, which is why the x-axis formatter subtracts 1.
        int i = 1;
        for(GraphEntity.DataEntity dataEntity:entity.getGraph().getData())
        {
            yVals1.add(new BarEntry(i , Float.valueOf(dataEntity.getValue())));
            i++;
        }

        // Existing data is reused and refreshed in place if the chart already has a data set. A
        // chart just built in createView takes the else branch.
        if (mChart.getData() != null &&
                ((k5.a_2) mChart.getData()).f() > 0) {
            k5.b_2 set1 = (k5.b_2)((k5.a_2) mChart.getData()).e(0);
            set1.c1(yVals1);
            ((k5.a_2) mChart.getData()).s();
            mChart.t();
        } else {
            k5.b_2 set1;

            set1 = new k5.b_2(yVals1, entity.getGraph().getTitle());

            set1.W0(false);

            set1.V0(s5.a_2.e);

            ArrayList dataSets = new ArrayList();
            dataSets.add(set1);

            k5.a_2 data = new k5.a_2(dataSets);
            data.v(10f);
            data.x(0.9f);

            mChart.setData(data);
        }
    }
}
