/*
 * Empty base type for profile constraints, extended by PbmCapabilitySubProfileConstraints.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

import com.vmware.vim25.DynamicData;

public class PbmCapabilityConstraints extends DynamicData {

}
