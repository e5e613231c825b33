package com.nornezo.application;

/**
 * Callbacks that Mervice forwards recorder start, stop and log events to.
 */
public interface ServiceListener {

  public void onMessage(final String message);
  public void onStarted();
  public void onStopped();
}
