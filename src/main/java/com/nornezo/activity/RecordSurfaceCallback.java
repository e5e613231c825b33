/*
 * Passes the preview surface's lifecycle to the broadcast engine. On creation it passes the
 * holder, on each change it passes the width and height as the scaled frame size, and on
 * destruction it clears the surface. Each step is logged through the recording activity.
 */
package com.nornezo.activity;

import android.view.SurfaceHolder;

import com.nornezo.broadcast.BroadcastEngine;

/*package*/ final class RecordSurfaceCallback implements SurfaceHolder.Callback {

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceholder) {
		recordActivity.log("surfaceCreated");
		BroadcastEngine.getInstance().setSurfaceHolder(surfaceholder);

	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		recordActivity.log("surfaceChanged fmt=" + format + " size=" + width + "x" + height);
		// The width and height, for example 1280 and 720, are passed on as the frame size.
		BroadcastEngine.getInstance().setScaledFrameSize(width, height);

	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
		recordActivity.log("Surface destroyed");
		BroadcastEngine.getInstance().clearSurface();

	}

	RecordSurfaceCallback(RecordActivity recordactivity) {
		recordActivity = recordactivity;
	}

	private RecordActivity recordActivity;
}
