/*
 * Hypervisor permission ids. toString returns the dotted id, so UPDATE prints as "hypervisor.edit"
 * rather than as its constant name.
 */
package com.seldevel.ecx.api.hypervisor.rbac;

public enum Permission {
    READ("hypervisor.view"),
    REGISTER("hypervisor.register"),
    DEREGISTER("hypervisor.deregister"),
    UPDATE("hypervisor.edit"),
    OPTIONS("hypervisor.options"),
    LIMITEDVIEW_PERMISSION_ID("system.limitedview");

    private String permissionString;

    private Permission(String permissionString) {
        this.permissionString = permissionString;
    }

    @Override
    public String toString() {
        return permissionString;
    }
}
