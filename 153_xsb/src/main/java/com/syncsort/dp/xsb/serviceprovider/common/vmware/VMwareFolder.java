package com.syncsort.dp.xsb.serviceprovider.common.vmware;

/**
 * A VM folder of a datacenter, kept in 144's VMwareContext by datacenter name and path.
 */
public class VMwareFolder {
}
