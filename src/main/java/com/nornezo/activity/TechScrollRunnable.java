/*
 * Scrolls the Tech screen's log view to its bottom with fullScroll(FOCUS_DOWN), so the end of the
 * log is visible.
 */
package com.nornezo.activity;

import android.view.View;

/*package*/ final class TechScrollRunnable implements Runnable {

	@Override
	public final void run() {
		techActivity.logScroll.fullScroll(View.FOCUS_DOWN);
	}

	TechScrollRunnable(TechActivity techactivity) {
		techActivity = techactivity;
	}

	private TechActivity techActivity;
}
