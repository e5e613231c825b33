package com.nornezo.activity;

/**
 * One drawer row; action is the code MainMenuClickListener switches on.
 */
public final class MenuEntry {
    public MenuEntry(MainActivity activity, int i, int j, String s) {
        action = i;
        iconId = j;
        title = s;
    }

    public int action;
    public int iconId;
    public String title;
}
