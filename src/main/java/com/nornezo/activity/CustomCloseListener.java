/*
 * Closes the custom screen by finishing the CustomActivity passed to the constructor when the view
 * is clicked.
 */
package com.nornezo.activity;

import android.view.View;

/*package*/ final class CustomCloseListener implements View.OnClickListener {

	@Override
	public final void onClick(View view) {
		customActivity.finish();
	}

	CustomCloseListener(CustomActivity customactivity) {
		customActivity = customactivity;
	}

	private CustomActivity customActivity;
}
