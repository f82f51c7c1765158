package com.rockerhieu.emojicon.emoji;

/**
 * Small working replacement for the emojicon library's Emojicon (not served by any registry):
 * one emoji, kept as the text it inserts.
 */
public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
