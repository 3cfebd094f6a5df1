package com.belrazo.cards.Util;

/**
 * The values a cards JSON uses by name.
 */
public class CardsDef {
    /** What a card button does: post its data back, open its address, or send its text as a reply. */
    public enum ButtonType {
        postback,
        url,
        reply
    }

    /** The colour of a chart line. */
    public enum Color {
        blue,
        red
    }
}
