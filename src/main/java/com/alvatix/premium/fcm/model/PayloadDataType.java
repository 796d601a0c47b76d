package com.alvatix.premium.fcm.model;

/**
 * What a push carries: a notification to post, or an intent to start at once.
 */
public enum PayloadDataType {
    NOTIFICATION,
    INTENT
}
