/*
 * Keeps an ordered list of Resolution values that may hold duplicates. Entries are compared by
 * width and height rather than by identity. A list is built from a camera2 Size array or filled
 * one entry at a time with add.
 */
package com.nornezo.media;

import java.util.ArrayList;

public final class SizeList {

    private ArrayList<Resolution> sizes = new ArrayList<>();

    public SizeList() {
    }

    public SizeList(android.util.Size[] sizes) {
        for (int i = 0; i < sizes.length; ++i) {
            android.util.Size size = sizes[i];
            Resolution resolution = new Resolution(size.getWidth(), size.getHeight());
            add(resolution);
        }
    }

    public final int count() {
        return sizes.size();
    }

    /**
     * Linear scan by width and height, so a separately parsed Resolution matches an equal entry.
     */
    public final boolean contains(Resolution res) {
        for (Resolution r : sizes)
            if (r.width == res.width && r.height == res.height)
                return true;

        return false;
    }

    public final void add(Resolution res) {
        sizes.add(res);
    }

    /**
     * An empty list gives a zero-length array, not null.
     */
    public final String[] toStrings() {
        String[] array= new String[sizes.size()];

        if (sizes.size() != 0) {
            for (int i = 0; i < sizes.size(); i++)
                array[i] = sizes.get(i).toText();
        }

        return array;
    }

    /**
     * Returns the position of the first entry with the same width and height, or -1 if there is
     * none.
     */
    public final int indexOf(Resolution res) {
        for (int i = 0; i < sizes.size(); i++) {
            Resolution r = sizes.get(i);

            if (r.width == res.width && r.height == res.height)
                return i;
        }

        return -1;
    }

}
