package com.rendarix.svg;

/**
 * The label an empty image field shows in its place ("Signature", "Initials"...): a sign field
 * placeholder for the field, whose text is the label.
 */
public class SvgTextareaLabel extends SignElement {

    public SvgTextareaLabel(SvgElement field) {
        super(field);
    }

    @Override
    public String getLabelText() {
        return value == null ? "" : value;
    }
}
