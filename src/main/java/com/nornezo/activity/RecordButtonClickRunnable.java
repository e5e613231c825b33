/*
 * Triggers the recording screen's start button programmatically, so a posted run goes through the
 * same handler as a user click.
 */
package com.nornezo.activity;

/*package*/ final class RecordButtonClickRunnable implements Runnable {
    @Override
    public final void run() {
        recordActivity.startButton.callOnClick();
    }

    RecordButtonClickRunnable(RecordActivity recordactivity) {
        recordActivity = recordactivity;
    }

    private RecordActivity recordActivity;

}
