package com.syncsort.dp.xsb.serviceprovider.protection.common;

/**
 * A source object (VM, database) a backup run holds while it protects it; BackupResourceManager
 * keeps track of them by id.
 */
public interface ManageableResource {

	String getId();

	String getName();
}
