/*
 * Holds three fixed HTTP header name/value pairs and builds a fresh Spring HttpHeaders holding all
 * of them.
 */
package com.seldevel.ecx.api.lifecycle.util;

import org.springframework.http.HttpHeaders;

public enum CorsHeader {
    ALLOW("Allow", "GET, OPTIONS"),
    ACCESS_CONTROL_EXPOSE_HEADERS("Access-Control-Expose-Headers", "Location"),
    ACCESS_CONTROL_ALLOW_HEADERS("Access-Control-Allow-Headers", "Content-Type");

    private String key;
    private String value;

    CorsHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public static HttpHeaders generateHttpHeaders() {
        // A new instance is built on each call, so a caller that changes the result does not
        // affect later calls.
        HttpHeaders ret = new HttpHeaders();
        // The loop adds one entry per constant, in declaration order.
        for (CorsHeader value : values()) {
            ret.add(value.getKey(), value.getValue());
        }
        return ret;
    }

}
