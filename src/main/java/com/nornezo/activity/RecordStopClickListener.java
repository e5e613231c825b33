/*
 * Stops the broadcast engine singleton on click; the RecordActivity argument is not kept by this
 * listener.
 */
package com.nornezo.activity;

import android.view.View;

import com.nornezo.broadcast.BroadcastEngine;

/*package*/ final class RecordStopClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View view) {
		BroadcastEngine.getInstance().stop();
	}

	RecordStopClickListener(RecordActivity recordActivity) {
	}

}
