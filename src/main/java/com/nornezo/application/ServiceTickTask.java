/*
 * Runnable posted on Mervice's handler; each run calls refresh, which posts the next task.
 */
package com.nornezo.application;

final class ServiceTickTask implements Runnable {
  
  private Mervice service;
  
  ServiceTickTask(final Mervice service) {
    this.service = service;
  }
  public final void run() {
    this.service.refresh();
  }
}
