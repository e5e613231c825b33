/*
 * Appends event codes in call order to a shared list.
 */
package com.nornezo.broadcast;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

/**
 * Codes of the engine's events in order: 1 started, 2 stopped.
 */
final class EventLog {
    /**
     * Synchronized so adds from different threads do not corrupt the list.
     */
    final List<Integer> entries = Collections.synchronizedList(new ArrayList<Integer>());

    EventLog(BroadcastEngine engine) {
    }

    void log(int code) {
        entries.add(code);
    }
}
