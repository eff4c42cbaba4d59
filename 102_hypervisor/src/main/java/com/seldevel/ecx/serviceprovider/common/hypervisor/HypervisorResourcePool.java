/*
 * Declares a resource pool path object that exposes its folder and its VM child types.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Collection;

public interface HypervisorResourcePool extends HypervisorPathObject
{
    HypervisorFolder getFolder();

    @Override
    Collection<String> getVmContentChildTypes();
}
