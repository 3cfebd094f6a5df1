// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (no registry
// serves the library).
package com.github.mikephil.charting.components;

/**
 * A text drawn in the chart's bottom right corner.
 */
public class Description extends ComponentBase {

    private String text = "Description Label";

    public Description() {
        textSize = 8f;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
