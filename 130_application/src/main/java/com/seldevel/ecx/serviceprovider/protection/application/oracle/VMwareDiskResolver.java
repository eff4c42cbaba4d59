/*
 * Marks database disks whose storage vendor is in the vendor list as protectable by VMware, with
 * begin and end messages around the pass. resolveVMwareDisks filters the given disks into
 * vmwareDatabaseDisks and flags each one. It then reports how many collected disks carry the flag.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.DBDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class VMwareDiskResolver {
    private TaskContext taskContext;
    /**
     * Filled by findVMwareDatabaseDisks and not cleared between calls on the same instance.
     */
    private List<DBDiskInfo> vmwareDatabaseDisks = new ArrayList<DBDiskInfo>();
    /**
     * Compared case-insensitively against each disk's vendor, so "vmware" also matches.
     */
    private String[] vMwareStorageVendors = new String[] { "VMware" };

	@Autowired
    private MessageUtils messageUtils;

   	public void resolveVMwareDisks(Set<DBDiskInfo> allDatabaseDisks, TaskContext taskContext)
    {
        this.taskContext = taskContext;

        findVMwareDatabaseDisks(allDatabaseDisks);
        // nothing to resolve without VMware disks
        if (vmwareDatabaseDisks.size() == 0) return;

        messageUtils.resolveDatabasesBeginMessages("VMware");
        for (DBDiskInfo databaseDisk : vmwareDatabaseDisks) resolveVMwareDatabaseDisk(databaseDisk);
        // Every collected disk was just flagged, so the count equals the number of matching disks:
        // 3 matches among 5 disks gives 3.
        int total = findResolvedDatabasesCount();
        messageUtils.resolveDatabasesEndMessages("VMware", total);
    }

	public void setStatusUpdater(TaskStatusUpdater statusUpdater)
	{
		messageUtils.setStatusUpdater(statusUpdater);
	}

    private void findVMwareDatabaseDisks(Set<DBDiskInfo> allDatabaseDisks) {
        for (DBDiskInfo databaseDisk : allDatabaseDisks) {
            String storageVendor = databaseDisk.getVendor();
            // Disks without a vendor are skipped instead of being compared.
            if (storageVendor != null && isVMwareStorageVendor(storageVendor)) {
                vmwareDatabaseDisks.add(databaseDisk);
            }
        }
    }

    private boolean isVMwareStorageVendor(String storageVendor) {
        for (String vendor : vMwareStorageVendors) {
            if (vendor.equalsIgnoreCase(storageVendor))
                return true;
        }
        return false;
    }

    private int findResolvedDatabasesCount()
    {
    	int count = 0;
        for (DBDiskInfo dsStorageInfo : vmwareDatabaseDisks) if (dsStorageInfo.isProtectableByVMware()) count++;
    	return count;
    }

    private void resolveVMwareDatabaseDisk(DBDiskInfo databaseDisk) {
    	// TODO Check why VMware based protection is being mapped to disks.
        databaseDisk.setProtectableByVMware(true);
    }
}
