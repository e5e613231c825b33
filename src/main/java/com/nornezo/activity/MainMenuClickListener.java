/*
 * Handles taps on the main drawer menu. It maps the tapped position to its MenuEntry action code,
 * toggles the drawer panel and unchecks the row. It then dispatches the action to a screen or a
 * MainActivity method; for example, 1 opens settings, 6 the custom screen and 88 the Tech screen.
 */
package com.nornezo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/*package*/ final class MainMenuClickListener implements AdapterView.OnItemClickListener {
    MainMenuClickListener(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        int action = 0;
        // A position past the end of menuItems keeps action 0, which falls to the default case and
        // does nothing beyond toggling the panel.
        if (position < mainActivity.menuItems.size())
            action = mainActivity.menuItems.get(position).action;
        mainActivity.drawerPanel.toggle();
        // Clears the checked state so the tapped row does not stay marked.
        mainActivity.panelList.setItemChecked(position, false);
        switch (action) {
            case 5:
                mainActivity.goReview();
                break;
            case 4:
                mainActivity.goShare();
                break;
            case 1:
                mainActivity.startActivity(new Intent(mainActivity, MettingsActivity.class));
                break;
            case 3:
                mainActivity.goFb();
                break;
            case 2:
                mainActivity.goPlus();
                break;
            case 6:
                mainActivity.startActivity(new Intent(mainActivity, CustomActivity.class));
                break;
            case 88:
                mainActivity.startActivity(new Intent(mainActivity, TechActivity.class));
                break;
            default:
                break;
        }
    }

    private MainActivity mainActivity;
}
