/*
 * Runs on the UI thread after the service reports a stop and shows the stream info on the
 * recording screen.
 */
package com.nornezo.activity;

/*package*/ final class RecordStoppedRunnable implements Runnable {

    @Override
    public final void run() {
        owner.recordActivity.showStreamInfo();
    }

    RecordStoppedRunnable(RecordStateListener recordstatelistener) {
        owner = recordstatelistener;
    }

    private RecordStateListener owner;

}
