package com.nornezo.rtmp;

/**
 * Events of one RTMP session, called on its own thread.
 */
public interface RtmpListener {
    void onConnected();

    void onConnectFailed();

    void onError();

    void onStreamEnded();
}
