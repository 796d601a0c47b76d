package com.alvatix.premium.share.request;

/** The app server's answer to a GenerateRequest: the short link and a share message. */
public class SharelinkResponse {
    public String shortenUrl;
    public String message;
}
