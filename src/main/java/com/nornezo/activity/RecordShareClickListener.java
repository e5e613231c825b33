/*
 * Offers the live stream's watch URL for sharing. It builds a plain-text send intent with a fixed
 * subject and the URL from TubeApi, then shows the system chooser.
 */
package com.nornezo.activity;

import android.content.Intent;
import android.view.View;

import com.nornezo.tube.TubeApi;

/*package*/ final class RecordShareClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Watch my live stream");
        intent.putExtra(
                Intent.EXTRA_TEXT,
                TubeApi.getWatchUrl());
        // Wrapping in a chooser makes the user pick the target app on every share, even when a
        // default is set.
        recordActivity.startActivity(Intent.createChooser(intent,
                "Share live stream URL"));
    }

    RecordShareClickListener(RecordActivity recordactivity) {
        recordActivity = recordactivity;
    }

    private RecordActivity recordActivity;
}
