package com.nornezo.tube;

import android.content.Intent;

/**
 * Answer to requestLiveStream: status 0 done, 1 consent needed (intent to launch), 2 API error.
 */
public interface ResultListener {
    void onAuthResult(int status, Intent intent);
}
