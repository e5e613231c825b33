/*
 * Ticks on the recording screen: each run increments pollCount and reschedules itself on the
 * activity handler 999 ms later, so the count grows by about one per second.
 */
package com.nornezo.activity;

/*package*/ final class RecordTimerRunnable implements Runnable {

    @Override
    public final void run() {
        recordActivity.pollCount++;
        recordActivity.handler.postDelayed(this, 999L);
    }

    RecordTimerRunnable(RecordActivity recordActivity) {
        this.recordActivity = recordActivity;
    }

    private RecordActivity recordActivity;

}
