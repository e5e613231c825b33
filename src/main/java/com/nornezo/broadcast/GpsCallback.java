/*
 * Declares the notifications LocationTracker sends: a fix taken, log text, and state changes.
 */
package com.nornezo.broadcast;

public interface GpsCallback
{
  void onStart();

  void onLog(String message);

  void onUpdate();

}
