/*
 * Forwards each click on its view to onLoginClick of the MainActivity passed to the constructor.
 */
package com.nornezo.activity;

import android.view.View;

/*package*/ final class MainAccessClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View view) {
		mainActivity.onLoginClick();
	}

	MainAccessClickListener(MainActivity mainactivity) {
		mainActivity = mainactivity;
	}

	private MainActivity mainActivity;
}
