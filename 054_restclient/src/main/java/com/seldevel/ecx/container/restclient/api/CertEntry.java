/*
 * Holds a name, an id and a Links object, each readable only through a getter, with no setters.
 */
package com.seldevel.ecx.container.restclient.api;

public class CertEntry {
    private Links links;
    private String name;
    private String id;

    public Links getLinks() {
        return links;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
