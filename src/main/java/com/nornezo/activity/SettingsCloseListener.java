/*
 * Finishes the settings screen, the MettingsActivity passed to the constructor, whenever the
 * attached view is clicked.
 */
package com.nornezo.activity;

import android.view.View;

/*package*/ final class SettingsCloseListener implements View.OnClickListener {

	SettingsCloseListener(MettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public final void onClick(View view) {
		settingsActivity.finish();
	}

	private MettingsActivity settingsActivity;

}
