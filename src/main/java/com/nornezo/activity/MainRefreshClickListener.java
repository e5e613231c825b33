/*
 * Forwards each click on its view to refreshStreamList of the MainActivity passed to the
 * constructor.
 */
package com.nornezo.activity;

import android.view.View;

/*package*/ final class MainRefreshClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View view) {
        mainActivity.refreshStreamList();
	}

	MainRefreshClickListener(MainActivity mainactivity) {
		mainActivity = mainactivity;
	}

	private MainActivity mainActivity;
}
