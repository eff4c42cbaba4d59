/*
 * Builds command lines and runs them through the CommonsFactory utilities on the application
 * server found from the configuration. restore writes one line per VM into an object list file in
 * a new temp directory. It then runs vmcli with that file and with the first VM's data center and
 * data mover, and parses the output for errors when the exit code is nonzero. mount builds a
 * recovery agent shell command from the disk info, escaping every value inside single quotes. A
 * nonzero exit code is logged and returned rather than thrown, and temp files are cleaned up
 * through deleteFile and delTmpDir.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.JobMessageTimer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.SPPOffLoadImpl;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.TSMParserUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.VeAndTsmConfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.VmcliError;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the container create a new instance each time this bean is requested.
 */
@Component("SPPOffLoadRecoveryProviderImplBean")
@Scope("prototype")
public class SPPOffLoadRecoveryProviderImpl extends SPPOffLoadImpl implements SPPOffLoadRecoveryProvider {
	private static final Logger logger = LoggerFactory.getLogger(SPPOffLoadRecoveryProviderImpl.class);
	private CommonsFactory commonsFactory;
	
	/**
	 * Both command properties default to empty strings when they are absent and are passed to the
	 * base class unchanged.
	 */
	@Autowired
	public SPPOffLoadRecoveryProviderImpl( CommonsFactory commonsFactory,
			@Value("${hypervisor.common.sppo.vmcli.win.cmd:}") String vmcliWinCmd,
			@Value("${hypervisor.common.sppo.vmcli.linux.cmd:}") String vmcliLinuxCmd ) {
		super( commonsFactory, vmcliWinCmd, vmcliLinuxCmd );
		this.commonsFactory = commonsFactory;
	}

	@Override
	public long restore( VeAndTsmConfig veAndTsmConfig, Set<SPPOffLoadVmInfo> vms, RestoreType restoreType, JobsessionContext jc ) {
		AppServer as = getAppServer( veAndTsmConfig.getSpectrumProtectVEServerInfo() );
		Path tmpDir = getTempDir();
		// The file name is fixed, so separate calls stay apart only because getTempDir makes a new
		// directory each time.
		Path cmdInputFile = tmpDir.resolve( "objectListFile" );

		// Try-with-resources closes and flushes the writer before the command later reads the
		// file.
		try ( BufferedWriter bw = Files.newBufferedWriter( cmdInputFile, StandardCharsets.UTF_8 ) ) {
			for ( SPPOffLoadVmInfo vm : vms ) {
				// Each VM becomes one line, and optional parts appear only when set, in this
				// order. For example, backup id 42, name vm1, new name vm1r and thin provisioning
				// give "backupid:42 vmname:vm1::vmname:vm1r vmdiskprovision:thin".
				bw.write( "backupid:" + vm.getSppoBackupId() + " vmname:" + vm.getsppoVmName() );
				
				if ( vm.getNewName() != null )
					bw.write( "::vmname:" + vm.getNewName() );
				
				if ( vm.getNewdatacentername() != null )
					bw.write( " newdatacentername:" + vm.getNewdatacentername() );
				
				if ( vm.getNewesxhostname() != null )
					bw.write( " newesxhostname:" + vm.getNewesxhostname() );
				
				if ( vm.getNewdatastoreurl() != null )
					bw.write( " newdatastoreurl:" + vm.getNewdatastoreurl() );
							
				if ( vm.getVmtempdatastore() != null )
					bw.write( " vmtempdatastore:" + vm.getVmtempdatastore() );				
				
				if ( vm.isThinProvisioned() )
					bw.write( " vmdiskprovision:thin" );

				// Auto start is written only for instant access restores; every other restore type
				// ignores the flag.
				if ( restoreType == RestoreType.instantaccess && vm.isAutoStartVm() )
					bw.write( " vmautostartvm:yes" );

				bw.newLine();
			}
		}
		catch ( IOException e ) {
			delTmpDir( cmdInputFile );
			throw new XSBException( "Failed to write " + cmdInputFile.toString() + " e=" + e, e );
		}

		Path cmdOutputFile = tmpDir.resolve( "restore.log" );
		// An empty set fails here with NoSuchElementException, after the list file was written.
		// Data center and data mover come only from the first VM, so every VM in one call runs
		// with those values.
		SPPOffLoadVmInfo firstVM = vms.iterator().next();

		// For an instant restore the command reads: the vmcli path for the server's OS, then " -f
		// restore -vmrestoretype instantrestore", then the input file, data center and data mover
		// parameters from the inherited helpers.
		String cmd = getVmcliPath( as.getOsType() ) + getRestoreTypeParm( restoreType ) + getCmdInputFileParm() + getDataCenterParm( firstVM.getSppoDataCenter() ) + getDataMoverParm( firstVM.getSppoDataMover() );
		cmd = runCmdAsTdpvmwareUser( cmd, as.getOsType() );
		
		long rc;
		JobMessageTimer messageTimer  = null;
		// The timer starts before the command, and the finally block stops it even when
		// runCmdOnGuest throws.
		try {
			messageTimer  = new JobMessageTimer(5 * 60 * 1000, firstVM.getSppoDataMover());
			messageTimer.start();
			rc = commonsFactory.getUtils().runCmdOnGuest( as, cmd, cmdInputFile, cmdOutputFile, jc.getRunAsUserContext() );
		} 
		finally {
			if( messageTimer != null )
				messageTimer.stop();
		}
		

		// A nonzero code is only logged, and the output file is parsed for error lines. A parsing
		// failure is logged as a warning instead of thrown, so the caller still receives rc.
		if ( rc != 0 ) {
			String eMsg = "vmcli restore command completed with rc=" + rc;
			if ( rc == 1 )
				logger.info( eMsg );
			else
				logger.info( eMsg );

			try {
				VmcliError ve = TSMParserUtil.backupAndRestore( cmdOutputFile );
				for ( String err : ve.getErrors() )
					logger.info( err );
			}
			catch ( Exception e ) {
				LogUtil.jobLog( logger, LogUtil.LogType.WARN, null, LogMessages.RESTORE_COMMAND_ERROR_PARSING_FAILED, e );
			}
		}

		messageTimer.stop();
		deleteFile( cmdInputFile );
		delTmpDir( cmdOutputFile );

		return rc;
	}

	@Override
	public long mount( VeAndTsmConfig veAndTsmConfig, SPPOffLoadVmDiskInfo vmDisk, MountCommandType mountCommandType, JobsessionContext jc ) {
		AppServer as = getAppServer( veAndTsmConfig.getSpectrumProtectVEServerInfo() );
		Path tmpDir = getTempDir();
		Path cmdOutputFile = tmpDir.resolve( "restore.log" );		
		
 		// The enum name becomes the subcommand, e.g. " -c mount add".
 		String cmd = getMountPath() + getMountTypeParm( mountCommandType );
		String target = getTarget( vmDisk.getiScsiTargetName(), vmDisk.getiScsiInitiatorName() );
		
		// add appends connection, target, VM name, snapshot date and disk. del needs only the
		// target, e.g. " -c mount del -target 'ISCSI:target=t1 initiator=i1' -force".
		switch ( mountCommandType ) {
		case add:
			cmd += getServerConnectParm( veAndTsmConfig.getTsmIp(), veAndTsmConfig.getTsmPort(), vmDisk.getSppoDataMover(), vmDisk.getSppoDataCenter() );
			cmd += target + getVmNameParam( vmDisk.getVmName() ) + getDateParm( vmDisk.getSnapshotDate() ) + getDiskParam( vmDisk.getDiskNumber() );
			break;

		case view:
			throw new UnsupportedOperationException( "TBI" );

		case del:
			cmd +=  target + " -force";
			break;

		case dump:
			throw new UnsupportedOperationException( "TBI" );

		default:
			throw new UnsupportedOperationException( "default operation not defined" );
		}
		
		// The partition number is appended for every command type that runs, whenever it is set.
		String pn = vmDisk.getPartitionNumber();
		if ( pn != null )
			cmd += " -PartitionNumber '" + escapeQuotes( pn ) + "'";
		
		// Mount takes no input file; its output goes to restore.log in the new temp directory.
		long rc = commonsFactory.getUtils().runCmdOnGuest( as, cmd, null, cmdOutputFile, jc.getRunAsUserContext() );

		if ( rc != 0 ) {
			LogUtil.jobLog( logger, LogUtil.LogType.WARN, null, LogMessages.MOUNT_CMD_COMPLETED_WITH_RC, rc );
		}
		
		delTmpDir( cmdOutputFile );

		return rc;
	}
	
	/**
	 * Each call creates a new directory with prefix SPPO under the system temp location, and an
	 * IOException becomes an XSBException.
	 */
	private Path getTempDir() {
		Path tmpDir = null;
		
		try {
			tmpDir = Files.createTempDirectory( "SPPO" );
		} catch ( IOException e ) {
			throw new XSBException ( "Failed to create temp directory. e=" +e, e );
		}
		
		return tmpDir;
	}
	
	/**
	 * A fixed Windows path; it is protected, so a subclass can return another one.
	 */
	protected String getMountPath() {
		return "c:\\PROGRA~1\\Tivoli\\TSM\\RecoveryAgent\\shell\\RecoveryAgentShell.exe";
	}
	
	private String getRestoreTypeParm( RestoreType RestoreType ) {
		return " -f restore -vmrestoretype " + RestoreType;
	}
	
	private String getMountTypeParm( MountCommandType mountCommandType ) {
		return " -c mount " + mountCommandType;
	}
	
	/**
	 * Yields " -rep 'tsm: ip=h port=p node=dm as_node=dc'", with the data mover as node and the
	 * data center as as_node, each value escaped.
	 */
	private String getServerConnectParm( String tsmIp, String tsmPort, String dataMover, String dataCenter ) {
		return  " -rep 'tsm: ip=" + escapeQuotes( tsmIp ) + " port=" + escapeQuotes( tsmPort ) + " node=" + escapeQuotes( dataMover ) + " as_node=" + escapeQuotes( dataCenter ) + "'";
	}	
	
	private String getTarget( String targetName, String iScsiInitiatorName ) {
		return " -target 'ISCSI:target=" + escapeQuotes( targetName ) + " initiator=" + escapeQuotes( iScsiInitiatorName ) + "'";
	}	
	
	private String getVmNameParam( String vmName) {
		return " -vmname '" + escapeQuotes( vmName ) + "'";
	}
	
	private String getDateParm( String date ) {
		return " -date '" + escapeQuotes( date ) + "'";
	}
	
	private String getDiskParam( String diskNumber ) {
		return " -disk '" + escapeQuotes( diskNumber ) + "'";
	}
	
	/**
	 * String.valueOf turns null into "null". The replacement $0$0 doubles each ASCII or
	 * typographic single quote, so O'Neil becomes O''Neil inside the single-quoted arguments built
	 * above.
	 */
	private static String escapeQuotes( String value ) {
		return String.valueOf( value ).replaceAll( "['\u2018\u2019\u201A\u201B]", "$0$0" );
	}
}
