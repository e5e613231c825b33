package com.nornezo.media;

/**
 * A frame size; its text form is "WIDTHxHEIGHT", for example "1280x720".
 */
public final class Resolution {
    public int width;
    public int height;

    public Resolution() {
    }

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Resolution parse(String text) {
        int x = text.indexOf('x');
        return new Resolution(Integer.parseInt(text.substring(0, x).trim()),
                Integer.parseInt(text.substring(x + 1).trim()));
    }

    public final String toText() {
        return width + "x" + height;
    }
}
