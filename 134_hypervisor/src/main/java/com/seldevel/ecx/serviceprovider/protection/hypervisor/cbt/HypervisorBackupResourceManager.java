package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.syncsort.dp.xsb.serviceprovider.protection.common.BackupResourceManager;

import org.springframework.stereotype.Component;

/**
 * Exposes BackupResourceManager as a Spring component for this package without adding behavior.
 * Named as CbtBackupHandler's field, which picks it out from the other backup resource managers.
 */
public @Component("hypervisorResourceManager") class HypervisorBackupResourceManager extends BackupResourceManager {
}
