package com.belrazo.cards.entity;

import java.util.List;

/**
 * One component of a card: its kind (id, e.g. "HA1"), where it shows ("feed", "detail", or both
 * when empty), and its content: texts, a picture, an address, a video, labelled fields, buttons,
 * quick replies, and for a chart its model ("line", "bar|columns", "pie") and graph.
 */
public class ComponentEntity {
    private String id;
    private String view;
    private String model;
    private String title;
    private String subtitle;
    private String text;
    private String image;
    private String url;
    private String video;
    private Integer progress;
    private List<FieldEntity> fields;
    private List<ButtonEntity> buttons;
    private List<ButtonEntity> replies;
    private GraphEntity graph;

    /** A labelled value. */
    public static class FieldEntity {
        private String label;
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }

    /** A button or quick reply: its text, what it does and its data. */
    public static class ButtonEntity {
        private String text;
        private com.belrazo.cards.Util.CardsDef.ButtonType type;
        private String data;

        public String getText() {
            return text;
        }

        public com.belrazo.cards.Util.CardsDef.ButtonType getType() {
            return type;
        }

        public String getData() {
            return data;
        }
    }

    public String getId() {
        return id;
    }

    public String getView() {
        return view;
    }

    public String getModel() {
        return model;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getVideo() {
        return video;
    }

    /** 0 to 100, or null. */
    public Integer getProgress() {
        return progress;
    }

    public List<FieldEntity> getFields() {
        return fields;
    }

    public List<ButtonEntity> getButtons() {
        return buttons;
    }

    public List<ButtonEntity> getReplies() {
        return replies;
    }

    public GraphEntity getGraph() {
        return graph;
    }
}
