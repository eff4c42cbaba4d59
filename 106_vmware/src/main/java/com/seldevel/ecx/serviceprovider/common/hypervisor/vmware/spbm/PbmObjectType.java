/*
 * The constant names are the object-type strings sent to PBM through toString, so renaming one
 * changes the request.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

public enum PbmObjectType {
  virtualMachine,
  virtualDiskId,
  virtualDiskUUID,
  datastore,
  unknown
}
