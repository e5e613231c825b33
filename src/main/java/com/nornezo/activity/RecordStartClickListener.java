/*
 * Starts broadcasting on click by calling restart on the engine, but only after confirming the
 * app's data directory exists; otherwise, an alert reports the missing directory and nothing
 * starts.
 */
package com.nornezo.activity;

import android.view.View;

import com.shared.app.core.util.FileUtils;
import com.nornezo.application.AppUtils;
import com.nornezo.broadcast.BroadcastEngine;

/*package*/ final class RecordStartClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View view) {
		if (!FileUtils.directoryExists(AppUtils.getDataDir()))
			AppUtils.showAlert(recordActivity, "Something is wrong!",
					"The output directory does not exist!");
		else
			BroadcastEngine.getInstance().restart();
	}

	RecordStartClickListener(RecordActivity recordactivity) {
		recordActivity = recordactivity;
	}

	private RecordActivity recordActivity;
}
