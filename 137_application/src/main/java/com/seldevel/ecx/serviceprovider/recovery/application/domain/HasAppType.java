/*
 * Exposes an application type string for objects that carry one.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

public interface HasAppType {
    String getAppType();
}
