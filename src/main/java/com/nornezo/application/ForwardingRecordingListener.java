/*
 * Relays recorder start, stop and log events to Mervice.listener, reading the static field at each
 * event so a listener set later still receives them. A null listener drops the event, and
 * exceptions thrown by the listener are swallowed.
 */
package com.nornezo.application;

import com.nornezo.broadcast.RecorderCallback;

final class ForwardingRecordingListener implements RecorderCallback {

  ForwardingRecordingListener(final Mervice service) {}
  
  public final void onStart() {
    try {
      if (Mervice.listener != null) { Mervice.listener.onStarted(); }
    } catch (final Exception ex) {
    
    } /* try */
  }

  public final void onStop() {
    try {
      if (Mervice.listener != null) { Mervice.listener.onStopped(); }
    } catch (final Exception ex) {
    
    } /* try */
  }

  public final void onLog(final String message) {
    try {
      if (Mervice.listener != null) { Mervice.listener.onMessage(message); }
    } catch (final Exception ex) {
    
    } /* try */
  }
}
