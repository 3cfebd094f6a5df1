package com.belrazo.binder.ui.emoji;

import java.io.Serializable;

/**
 * One emoji, as the text it inserts. Two emojicons are equal when their text is. getEmojicons
 * gives the emojis of a category of the picker: 1 people, 2 nature, 3 objects, 4 places and
 * travel, 5 symbols.
 */
public class Emojicon implements Serializable {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }

    /** The category's emojis in the picker's order; empty for an unknown category. */
    public static Emojicon[] getEmojicons(int category) {
        switch (category) {
            case 1:
                return range(0x1F600, 0x1F64F);
            case 2:
                return range(0x1F330, 0x1F37C);
            case 3:
                return range(0x1F380, 0x1F3CA);
            case 4:
                return range(0x1F680, 0x1F6C5);
            case 5:
                return range(0x1F493, 0x1F4A9);
            default:
                return new Emojicon[0];
        }
    }

    private static Emojicon[] range(int first, int last) {
        Emojicon[] result = new Emojicon[last - first + 1];
        for (int cp = first; cp <= last; cp++) {
            result[cp - first] = new Emojicon(new String(Character.toChars(cp)));
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emojicon && emoji.equals(((Emojicon) o).emoji);
    }

    @Override
    public int hashCode() {
        return emoji.hashCode();
    }

    @Override
    public String toString() {
        return emoji;
    }
}
