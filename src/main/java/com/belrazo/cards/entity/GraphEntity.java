package com.belrazo.cards.entity;

import com.belrazo.cards.Util.CardsDef;

import java.util.List;

/**
 * The graph of a chart component: its title and x axis name; a line chart's groups of [x, y]
 * points with the labels of the x positions; the labelled values of a bar or pie chart.
 */
public class GraphEntity {
    private String title;
    private String axis_x;
    private List<String> label_x;
    private List<GroupEntity> groups;
    private List<DataEntity> data;

    /** One line: its name, colour and [x, y] points. */
    public static class GroupEntity {
        private String subtitle;
        private CardsDef.Color color;
        private List<List<String>> data;

        public String getSubtitle() {
            return subtitle;
        }

        public CardsDef.Color getColor() {
            return color;
        }

        public List<List<String>> getData() {
            return data;
        }
    }

    /** One bar or slice: its label and value. */
    public static class DataEntity {
        private String label;
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getAxis_x() {
        return axis_x;
    }

    public List<String> getLabel_x() {
        return label_x;
    }

    public List<GroupEntity> getGroups() {
        return groups;
    }

    public List<DataEntity> getData() {
        return data;
    }
}
