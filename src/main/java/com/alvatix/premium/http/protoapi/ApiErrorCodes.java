package com.alvatix.premium.http.protoapi;

/** Error codes of the app server's API. */
public enum ApiErrorCodes {
    UNKNOWN(-1);

    private final int value;

    ApiErrorCodes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
