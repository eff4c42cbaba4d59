package com.seldevel.ecx.serviceprovider.common.audit.logger.http;

/**
 * An AuditResource that just describes a resource type to which an auditable
 * action has occurred upon.
 *
 */
public class ResourceTypeAuditResource implements AuditResource {

    private final String resourceType;

    /**
     * Private, so instances come only from forResourceType.
     */
    private ResourceTypeAuditResource(final String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * The type is not checked, so a null type yields a null display name.
     */
    public static AuditResource forResourceType(final String resourceType) {
        return new ResourceTypeAuditResource(resourceType);
    }

    @Override
    public String getDisplayName() {
        return resourceType;
    }

}
