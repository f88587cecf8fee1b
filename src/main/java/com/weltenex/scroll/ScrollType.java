/*
 * Scroll kinds, each carrying a fixed lowercase string id.
 */
package com.weltenex.scroll;

public enum ScrollType {
    CLAIM("claim_scroll"),
    LOADING("loading_scroll");

    private final String id;

    ScrollType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
