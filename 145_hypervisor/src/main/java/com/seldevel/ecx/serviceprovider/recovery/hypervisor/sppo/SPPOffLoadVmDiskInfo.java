/*
 * Carries what a mount command needs for one disk: TSM address, data mover, data center, iSCSI
 * target and initiator, VM name, snapshot date, disk and optional partition. The first constructor
 * takes explicit values. The second sets only the iSCSI target and initiator, which is all a del
 * command reads. The third derives everything from a VDisk and the job contexts but leaves TSM
 * address and data mover null, so callers set those before an add.
 * SPPOffLoadRecoveryProviderImpl.mount reads the fields through the getters.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.BackupInfo;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Hypervisor;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VDisk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SPPOffLoadVmDiskInfo {
	private static Logger logger = LoggerFactory.getLogger(SPPOffLoadVmDiskInfo.class);
	
	private String sppoTsmIp;
	private String sppoTsmPort;
	private String sppoDataMover;
	/**
	 * Taken from the hypervisor VM's datacenter, unlike sppoDataCenter, which comes from the VDisk
	 * and becomes as_node in the mount connect parameter.
	 */
	private String datacenterName;
	private String sppoDataCenter;
	private String sppoBackupId;
	private String iScsiTargetName;
	private String iScsiInitiatorName;
	private String vmName;
	private String snapshotDate;
	private String diskNumber;
	/**
	 * No constructor sets this; it is filled only through the setter, and mount adds
	 * -PartitionNumber only when it is non-null.
	 */
	private String partitionNumber;
	private VDisk.Target target;
	
	public SPPOffLoadVmDiskInfo( String sppoTsmIp, String sppoTsmPort, String sppoDataMover, String sppoDataCenter, String iScsiTargetName, String iScsiInitiatorName, String vmName, String snapshotDate, String diskNumber ) {
		this.sppoTsmIp = sppoTsmIp;
		this.sppoTsmPort = sppoTsmPort;
		this.sppoDataMover = sppoDataMover;
		this.sppoDataCenter = sppoDataCenter;
		this.iScsiTargetName = iScsiTargetName;
		this.iScsiInitiatorName = iScsiInitiatorName;
		this.vmName = vmName;
		this.snapshotDate = snapshotDate;
		this.diskNumber = diskNumber;
	}
	
	/**
	 * Uses the host's first initiator, or null when there is none; unlike the VDisk constructor,
	 * it accepts several initiators.
	 */
	public SPPOffLoadVmDiskInfo( Hypervisor esxHost, String iScsiTargetName ) {
		String[] iScsiInitiators = esxHost.getIscsiInitiators();
		this.iScsiInitiatorName = iScsiInitiators.length > 0 ? iScsiInitiators[ 0 ] : null;
		this.iScsiTargetName = iScsiTargetName;
	}
	
	public SPPOffLoadVmDiskInfo( VDisk vDisk, HypervisorJobContext hjc, HypervisorContext hc ) {
		// Only the first target VM URI is used; an empty list fails in get(0) with
		// IndexOutOfBoundsException.
		VM vm = hjc.getVM( vDisk.getTargetVmUris().get( 0 ) );
		String esxUri = vm.getEsxHostUri( true );
		Hypervisor esxHost = hjc.getEsxHost( esxUri );
		String[] iScsiInitators = esxHost.getIscsiInitiators();
		
		BackupInfo backupInfo = vDisk.getBackupInfo();
		this.vmName = vm.getName();
		this.datacenterName = vm.getHypervisorVm( hc ).getDatacenter().getName();
		this.sppoDataCenter = vDisk.getSppoDataCenter();
		this.sppoBackupId = backupInfo.getBackupId();
		
		// A backup date in yyyyMMddHHmmss form is reformatted as yyyy-MMM-dd HH:mm:ss with a month
		// abbreviation from the default locale. If parsing fails, the error is logged and
		// snapshotDate stays null, which escapeQuotes would turn into 'null' for -date.
		Date date = null;
		try {
			date = new SimpleDateFormat( "yyyyMMddHHmmss" ).parse( backupInfo.getBackupDate() );
		}
		catch ( Exception e ) {
			LogUtil.jobLog( logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_PARSE_DATE, backupInfo.getBackupDate(), e );
		}
		this.snapshotDate = date != null ? new SimpleDateFormat( "yyyy-MMM-dd HH:mm:ss" ).format( date ) : null; 
				
		// More than one initiator throws. With none, it throws as well.
		if ( iScsiInitators.length > 1 )
			throw new XSBException( "Multiple iScsi initators not supported" );
		if ( iScsiInitators.length == 0 )
			throw new XSBException( "No iScsi initiators configured" );
		this.iScsiInitiatorName = iScsiInitators[ 0 ]; 
		// The raw backup date is used here, not the reformatted one. VM "My VM" and disk "Hard
		// disk 1" give "sppo-myvm-" plus the date plus "-harddisk1", after whitespace is removed
		// and the text lowercased.
		this.iScsiTargetName = ( "sppo-" + vm.getName() + "-" + backupInfo.getBackupDate() + "-" + vDisk.getName() ).replaceAll( "\\s", "" ).toLowerCase();
		// The disk's name, not a numeric index, is stored and later sent as the -disk argument.
		this.diskNumber = vDisk.getName();
		this.target = vDisk.getTarget();
	}

	public String getSppoTsmIp() {
		return sppoTsmIp;
	}

	public void setSppoTsmIp(String sppoTsmIp) {
		this.sppoTsmIp = sppoTsmIp;
	}

	public String getSppoTsmPort() {
		return sppoTsmPort;
	}

	public void setSppoTsmPort(String sppoTsmPort) {
		this.sppoTsmPort = sppoTsmPort;
	}

	public String getSppoDataMover() {
		return sppoDataMover;
	}

	public void setSppoDataMover(String sppoDataMover) {
		this.sppoDataMover = sppoDataMover;
	}

	public String getSppoDataCenter() {
		return sppoDataCenter;
	}

	public void setSppoDataCenter(String sppoDataCenter) {
		this.sppoDataCenter = sppoDataCenter;
	}

	public String getDatacenterName() {
		return datacenterName;
	}

	public void setDatacenterName(String datacenterName) {
		this.datacenterName = datacenterName;
	}

	public String getiScsiTargetName() {
		return iScsiTargetName;
	}

	public void setiScsiTargetName(String iScsiTargetName) {
		this.iScsiTargetName = iScsiTargetName;
	}

	public String getiScsiInitiatorName() {
		return iScsiInitiatorName;
	}

	public void setiScsiInitiatorName(String iScsiInitiatorName) {
		this.iScsiInitiatorName = iScsiInitiatorName;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getSnapshotDate() {
		return snapshotDate;
	}

	public void setSnapshotDate(String snapshotDate) {
		this.snapshotDate = snapshotDate;
	}

	public String getDiskNumber() {
		return diskNumber;
	}

	public void setDiskNumber(String diskNumber) {
		this.diskNumber = diskNumber;
	}

	/**
	 * A null value means mount appends no partition argument.
	 */
	public String getPartitionNumber() {
		return partitionNumber;
	}

	public void setPartitionNumber(String partitionNumber) {
		this.partitionNumber = partitionNumber;
	}

	public String getSppoBackupId() {
		return sppoBackupId;
	}

	public void setSppoBackupId(String sppoBackupId) {
		this.sppoBackupId = sppoBackupId;
	}

	public VDisk.Target getTarget() {
		return target;
	}

	public void setTarget(VDisk.Target target) {
		this.target = target;
	}
}
