/*
 * Toggles the main activity's drawer panel each time the attached view is clicked.
 */
package com.nornezo.activity;

import android.view.View;

/*package*/ final class MainStartClickListener implements View.OnClickListener {

	MainStartClickListener(MainActivity activity) {
		this.mainActivity = activity;
	}

	@Override
	public final void onClick(View view) {
		mainActivity.drawerPanel.toggle();
	}
	
	private MainActivity mainActivity;

}
