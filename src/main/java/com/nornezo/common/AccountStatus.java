package com.nornezo.common;

/**
 * Where the YouTube account flow stands; PENDING_START follows a granted consent.
 */
public enum AccountStatus {
    NONE,
    PENDING_START
}
