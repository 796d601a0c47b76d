package com.alvatix.account.api;

/** The account server's answer to a change: code 0 is success. */
public class OauthResponse {
    public int code;
}
