/*
 * Callback that receives the host and key strings once the host dialog accepts both.
 */
package com.nornezo.activity;

public interface HostEventListener {
    void onHostSubmitted(String host, String key);
}
