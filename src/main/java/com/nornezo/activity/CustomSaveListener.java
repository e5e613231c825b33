/*
 * On each click, calls onChannelSubmitted on the CustomActivity passed to the constructor; the
 * listener keeps no other state.
 */
package com.nornezo.activity;

import android.view.View;

/*package*/ final class CustomSaveListener implements View.OnClickListener {
	
	@Override
	public final void onClick(View view) {
		customActivity.onChannelSubmitted();

	}

	CustomSaveListener(CustomActivity customactivity) {
		customActivity = customactivity;
	}

	private CustomActivity customActivity;
}
