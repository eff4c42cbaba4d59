/*
 * Wraps one Link named download, read and written through a plain getter and setter.
 */
package com.seldevel.ecx.container.restclient.api;

import com.seldevel.ecx.serviceprovider.common.sdk.Link;

public class Links {
    private Link download;

    public Link getDownload() {
        return download;
    }

    public void setDownload(Link download) {
        this.download = download;
    }
}
