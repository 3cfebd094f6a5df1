package com.belrazo.binder.ui.annotation.model;

/**
 * The annotation tool in use on a page, and the kind of shape an element is drawn as.
 */
public enum ShapeDrawStyle {
    None,
    Select,
    Points,
    Highlight,
    Line,
    ArrowLine,
    Rect,
    Ellipse,
    Text,
    Image,
    AudioBubble,
    Eraser,
    UserPointer,
    LaserPointer,
    Sign,
    Signature
}
