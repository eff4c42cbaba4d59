/*
 * Holds one status link string, set once in the constructor and only read afterward.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.util;

public class TestAndConfigureStatusHref {

    private String statusHref;
    public TestAndConfigureStatusHref(String statusHref) {
        super();
        this.statusHref=statusHref;

    }
    public String getStatusHref() {
        return statusHref;
    }
}
