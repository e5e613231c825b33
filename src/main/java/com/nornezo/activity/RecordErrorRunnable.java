/*
 * Runs on the UI thread to report a service message. It refreshes the recording status first, then
 * shows the message in a finish dialog titled Error.
 */
package com.nornezo.activity;

import com.nornezo.application.AppUtils;

/*package*/ final class RecordErrorRunnable implements Runnable {

	@Override
	public final void run() {
		owner.recordActivity.refreshStatus();
		AppUtils.showFinishDialog(owner.recordActivity, "Error",
				message);
	}

	RecordErrorRunnable(RecordStateListener recordstatelistener, String message) {
		owner = recordstatelistener;
		this.message = message;
	}

	private RecordStateListener owner;
	private String message;
}
