/*
 * Declares the start, log-message and stop notifications of a recorder.
 */
package com.nornezo.broadcast;

public interface RecorderCallback
{
  void onStart();

  void onLog(String message);

  void onStop();

}
