/*
 * Refreshes the recording screen's status on the UI thread once the service reports that it has
 * started.
 */
package com.nornezo.activity;

/*package*/ final class RecordStartedRunnable implements Runnable {

    @Override
    public final void run() {
        owner.recordActivity.refreshStatus();
    }

    RecordStartedRunnable(RecordStateListener recordstatelistener) {
        owner = recordstatelistener;
    }

    private RecordStateListener owner;
}
