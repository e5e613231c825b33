/*
 * Bridges service events to the recording screen: the started, stopped and message callbacks each
 * post a matching runnable to the UI thread.
 */
package com.nornezo.activity;

import com.nornezo.application.ServiceListener;

/*package*/ final class RecordStateListener implements ServiceListener {

	RecordStateListener(RecordActivity recordactivity) {
		recordActivity = recordactivity;
	}

	@Override
	public final void onStarted() {
		// Posts through the static current activity, not the stored one, and drops the event when
		// no recording screen is current.
		if (RecordActivity.current != null)
			RecordActivity.current.runOnUiThread(new RecordStartedRunnable(this));
	}

	@Override
	public final void onStopped() {
		if (RecordActivity.current != null)
			RecordActivity.current.runOnUiThread(new RecordStoppedRunnable(this));
	}

	@Override
	public final void onMessage(String s) {
		if (RecordActivity.current != null)
			RecordActivity.current.runOnUiThread(new RecordErrorRunnable(this, s));
	}

	/**
	 * Read by the posted runnables, which act on this stored activity rather than on current.
	 */
	final RecordActivity recordActivity;
}
