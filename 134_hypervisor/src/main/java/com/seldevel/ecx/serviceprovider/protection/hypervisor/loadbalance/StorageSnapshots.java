package com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The storage snapshots part of a group key's protection info. Nothing reads its fields, so all are
 * ignored when it is read from JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageSnapshots {
}
