/*
 * Serializable holder of two cover strings, s and l, each read and written by a plain getter and
 * setter.
 */
package com.alvatix.premium.model;

import java.io.Serializable;

public class VideoCover implements Serializable {

    String l;
    String s;

    public String getS() {
        return s;
    }

    public String getL() {
        return l;
    }

    public void setS(String smallUrl) {
        this.s = smallUrl;
    }

    public void setL(String largeUrl) {
        this.l = largeUrl;
    }
}
