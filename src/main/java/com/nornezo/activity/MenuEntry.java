/*
 * Holds one drawer menu row: the action code MainMenuClickListener dispatches on, an icon id and a
 * title.
 */
package com.nornezo.activity;

public final class MenuEntry {
    public MenuEntry(MainActivity activity, int action, int iconId, String title) {
        this.action = action;
        this.iconId = iconId;
        this.title = title;
    }

    public int action;
    public int iconId;
    public String title;
}
