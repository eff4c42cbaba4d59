/*
 * Audit message keys for catalog action success or failure, with or without an action name.
 */
package com.seldevel.ecx.api.endeavour.catalog.hypervisor.domain;

public enum LogMessages {
    HYPERVISOR_CATALOG_ACTION_SUCCEEDED,
    HYPERVISOR_CATALOG_ACTION_SUCCEEDED_WITHOUT_ACTION,
    HYPERVISOR_CATALOG_ACTION_FAILED,
    HYPERVISOR_CATALOG_ACTION_FAILED_WITHOUT_ACTION;
}
