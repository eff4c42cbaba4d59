/*
 * Collects, for one SPP-O guest VM, the backup identity and the placement changes a restore needs,
 * and exposes them through plain getters and setters. The VM-based constructor reads the VM, the
 * job context and the hypervisor context once. It fills in only those target fields whose
 * datacenter, host or datastore differs from the VM's current one, and leaves the rest null. The
 * name helpers at the end pick the new VM name from the job mode and need the VM field, which only
 * that constructor sets.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Datastore;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;

import java.util.List;

/**
 * Class to represent an SPP-O guest VM before populating other fields of the
 * VM instance. {@link VM}.
 */

public class SPPOffLoadVmInfo {
    // SPP-O vm fields
    private VM vm;
    private String sppoBackupId;
    private String sppoDataCenter;
    private String sppoBackupTime;
    /**
     * Null when it equals the VM's own name, so a non-null value means the backup was taken under
     * a different name.
     */
    private String sppoSourceVmName;
    
    private String name;
    private String newName;

    private String sppoDataMover;

    private boolean autoStartVm;
    
    // Target
    private String newdatacentername;
    private String newesxhostname;
    /**
     * Null when the target datastore is one the VM already uses, or when a mounted VM exists,
     * unless the fallback at the end of the VM-based constructor supplies the first current
     * datastore.
     */
    private String newdatastoreurl;
    private String vmtempdatastore;
    private boolean isThinProvisioned;
    private boolean isSourceDatastore;
    
    /**
     * Constructor
     * 
     * @param sppoBackupId
     * @param sppoDataCenter
     * @param sppoDataMover
     * @param name
     * @param newName
     * @param autoStartVm
     */
    public SPPOffLoadVmInfo(final String sppoBackupId, final String sppoDataCenter, final String sppoDataMover, final String name, final String newName,
    		final boolean autoStartVm) {
        // Leaves vm null, so the name helpers at the end of the class cannot be used on an
        // instance built this way.
        this.sppoBackupId = sppoBackupId;
        this.sppoDataCenter = sppoDataCenter;
        this.sppoDataMover = sppoDataMover;
        this.name = name;
        this.newName = newName;
        this.autoStartVm = autoStartVm;
    }
    
    /**
     * Constructor
     * 
     * @param vm
     * @param hjc
     * @param hc
     */
    public SPPOffLoadVmInfo(final VM vm, final HypervisorJobContext hjc, final HypervisorContext hc) {
    	final VM.Mounted mounted = vm.getMounted();
    	final VM.Target target = vm.getTarget();
    	
    	// vm must be assigned before the new name is computed below, because getNewVmName reaches
    	// the target through this.vm.
    	this.vm = vm;
    	this.name = vm.getName();
    	
    	// Example: a VM named db01 whose backup also names db01 stores null here, while a backup
    	// name of db01-old is stored, and getsppoVmName then returns it.
    	this.sppoSourceVmName = this.name.equals(vm.getSppoSourceVmName()) ? null : vm.getSppoSourceVmName(); 
    	this.autoStartVm = hjc.isPowerOn();
    	// An existing mounted VM keeps its own name; otherwise the name comes from the job mode
    	// via getNewVmName.
    	this.newName = mounted != null ? mounted.getName() : this.getNewVmName(hjc);
    	
    	this.sppoBackupId = vm.getSppoBackupId();
    	this.sppoDataCenter = vm.getSppoDataCenter();
    	
    	final List<Datastore> currentdatastores = vm.getDatastores(hjc);
    	// In LDIV jobs no datacenter, host or datastore change is recorded; only the fallback
    	// below can set the datastore.
    	if (!hjc.isLDIV()) {
    		final String currentdatacenterName = vm.getDatacenterName();
    		final String currentEsxHostKey = vm.getOriginalHypervisorHostKey();
    		
    		final String newdatacenterName = target.getHypervisorDatacenter(hjc, hc).getName();
    		if (!newdatacenterName.equals(currentdatacenterName)) {
    			this.newdatacentername = newdatacenterName;
    		}
    		
    		final HypervisorHost hypervisorHost = target.getHypervisorHost(hjc, hc);
    		final String newEsxHostKey = hypervisorHost.getKey();
    		// Hosts are compared by key, but the host name is what gets recorded.
    		if (!newEsxHostKey.equals(currentEsxHostKey)) {
    			this.newesxhostname = hypervisorHost.getName();
    		}
    		
    		final Datastore.Target dsTarget = target.getDatastore(hjc).getTarget();
    		String newdatastore = null;
    		// With a mounted VM no target volume is looked up, so newdatastore stays null and the
    		// loop below finds no match.
    		if (mounted == null) {    			
    			newdatastore = dsTarget.getRrpVolume(hc, null).getName();
    		}
    		
			this.newdatastoreurl = newdatastore;
			// Example: current datastores ds1 and ds2 with a target volume of ds2 clear the URL
			// and set isSourceDatastore, while a target of ds3 keeps ds3 as the URL.
			for (final Datastore datastore : currentdatastores) {
				if (datastore.getName().equals(newdatastore)) {
					this.newdatastoreurl = null;
					this.isSourceDatastore = true;
					break;
				}
			}
    	}

    	// When the backup was taken under another name and no new datastore was chosen, the first
    	// current datastore is named explicitly; this expects the VM to have at least one
    	// datastore, since get(0) on an empty list throws.
    	if (this.newdatastoreurl == null && this.sppoSourceVmName != null) {
			this.newdatastoreurl = currentdatastores.get(0).getName();
    	}
    }

	public String getSppoBackupId() {
		return this.sppoBackupId;
	}

	public void setSppoBackupId(final String sppoBackupId) {
		this.sppoBackupId = sppoBackupId;
	}
	
	public String getSppoDataCenter() {
		return this.sppoDataCenter;
	}
	
	public void setSppoDataCenter(final String sppoDataCenter) {
		this.sppoDataCenter = sppoDataCenter;
	}

	public String getSppoDataMover() {
		return this.sppoDataMover;
	}

	public void setSppoDataMover(final String sppoDataMover) {
		this.sppoDataMover = sppoDataMover;
	}
	
	public String getSppoBackupTime() {
		return sppoBackupTime;
	}

	public void setSppoBackupTime(String sppoBackupTime) {
		this.sppoBackupTime = sppoBackupTime;
	}
	
	/**
	 * Returns the name the VM had in the backup: the stored source name if it differed, else the
	 * current name.
	 */
	public String getsppoVmName() {
		return this.sppoSourceVmName != null ? this.sppoSourceVmName : this.name;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}
	
	public String getNewName() {
		return this.newName;
	}
	
	public void setNewName(final String newName) {
		this.newName = newName;
	}

	public String getSppoSourceVmName() {
		return this.sppoSourceVmName;
	}

	public void setSppoSourceVmName(final String sppoSourceVmName) {
		this.sppoSourceVmName = sppoSourceVmName;
	}

	public boolean isAutoStartVm() {
		return this.autoStartVm;
	}

	public void setAutoStartVm(final boolean autoStartVm) {
		this.autoStartVm = autoStartVm;
	}

	public String getNewdatacentername() {
		return this.newdatacentername;
	}

	public void setNewdatacentername(final String newdatacentername) {
		this.newdatacentername = newdatacentername;
	}

	public String getNewesxhostname() {
		return this.newesxhostname;
	}

	public void setNewesxhostname(final String newesxhostname) {
		this.newesxhostname = newesxhostname;
	}
	
	public String getNewdatastoreurl() {
		return this.newdatastoreurl;
	}
	
	public void setNewdatastoreurl(final String newdatastoreurl) {
		this.newdatastoreurl = newdatastoreurl;
	}
	
	public String getVmtempdatastore() {
		return this.vmtempdatastore;
	}
	
	public void setVmtempdatastore(final String vmtempdatastore) {
		this.vmtempdatastore = vmtempdatastore;
	}

	public boolean isThinProvisioned() {
		return this.isThinProvisioned;
	}

	public void setThinProvisioned(final boolean isThinProvisioned) {
		this.isThinProvisioned = isThinProvisioned;
	}
	
	public boolean isSourceDatastore() {
		return this.isSourceDatastore;
	}
	
	public void setSourceDatastore(final boolean isSourceDatastore) {
		this.isSourceDatastore = isSourceDatastore;
	}

	public VM getVm() {
		return this.vm;
	}

	/**
	 * RECOVERY and CLONE each have their own name rule, and every other mode, TEST included, falls
	 * through to the test name.
	 */
	public String getNewVmName(final HypervisorJobContext hjc) {
		String newName = null;
		if (HypervisorJobContext.Mode.RECOVERY == hjc.getMode()) {
			newName = this.getRecoveryName(hjc);
		} else if (HypervisorJobContext.Mode.CLONE == hjc.getMode()) {
			newName = this.getCloneName(hjc);			
		} else {
			newName = this.getTestName(hjc);			
		}
		return newName;
	}

	/**
	 * The three name helpers differ only in which job-context method they call, each given the
	 * target's management server and the target name.
	 */
	public String getTestName(final HypervisorJobContext hjc) {
		final VM.Target target = this.vm.getTarget();
		final String testName = hjc.getTestVmName(target.getManagementServer(hjc), target.getName());
		return testName;
	}
	
	public String getCloneName(final HypervisorJobContext hjc) {
		final VM.Target target = this.vm.getTarget();
		final String testName = hjc.getCloneVmName(target.getManagementServer(hjc), target.getName());
		return testName;
	}

	public String getRecoveryName(final HypervisorJobContext hjc) {
		final VM.Target target = this.vm.getTarget();
		final String testName = hjc.getRecoveryVmName(target.getManagementServer(hjc), target.getName());
		return testName;
	}

}
