package com.nornezo.common;

/**
 * Process-wide account flow state, read by the main screen's authorization check.
 */
public final class AppStatus {
    public static AccountStatus current = AccountStatus.NONE;
}
