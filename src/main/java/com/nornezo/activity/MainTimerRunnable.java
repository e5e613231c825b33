/*
 * Repeating tick that reschedules itself on the activity handler every 999 ms and then calls
 * markShown on each run.
 */
package com.nornezo.activity;

/*package*/ final class MainTimerRunnable implements Runnable {

	@Override
	public final void run() {
		mainActivity.handler.postDelayed(this, 999L);
		mainActivity.markShown();
	}

	MainTimerRunnable(MainActivity mainactivity) {
		mainActivity = mainactivity;
	}

	private MainActivity mainActivity;
}
