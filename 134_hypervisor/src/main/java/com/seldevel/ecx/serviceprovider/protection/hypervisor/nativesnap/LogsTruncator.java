/*
 * Truncates application logs inside each source VM of a hypervisor and marks a VM as not protected
 * whenever truncation cannot be done or reports a failure. For each VM it takes the credential
 * named by the last segment of the VM's user identity URL, requires a non-empty VM IP address,
 * builds an AppServer with password login and passes it to the application protection helper. A
 * missing credential, missing address, failed result or thrown exception only affects that VM; the
 * loop then moves on to the next one.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationProtectionHelper;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogTruncationResult;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Logs truncator.
 *
 */
@Component
@Scope("prototype")
public class LogsTruncator {

	@Autowired
	private EnumMessageSource messageSource;

	/** This is the logger instance. */
	private static final Logger logger = LoggerFactory.getLogger(LogsTruncator.class);

	@Autowired
	private IdentityUserMisc identityUserMisc;

	@Autowired
	private HypervisorProviderUtils utils;

	@Autowired
	private ApplicationProtectionHelper applicationProtectionHelper;

	/***
	 * @param hypervisorInfo : hypervisorInfo
	 * @param sourceVms : Set<HypervisorVmInfo>
	 * @param taskContext : taskContext
	 */
	public void truncateLogs(HypervisorInfo hypervisorInfo, Set<HypervisorVmInfo> sourceVms, TaskContext taskContext) {
		// VMs are processed one at a time; setProtected(false) is the only outcome written back,
		// and nothing here sets it to true.
		for (HypervisorVmInfo vmInfo : sourceVms) {
			try {
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.TRUNCATING_APPLICATION_LOGS_VM.toString(), new Object[] { 
						vmInfo.getName() });
				HypervisorVirtualMachine vm = vmInfo.getHypervisorVM();
				String osVersion = vm.getConfig().getOsVersion();
				logger.info(LogUtil.getMessage(null, LogMessages.OS_VERSION_VM, new Object[] { vmInfo.getName(), osVersion }));
				/* Get info of application protection related OS user in the application protection step */
				String id = (vmInfo.getOptions().getVmUserIdentityUrl()).substring((vmInfo.getOptions().getVmUserIdentityUrl()).lastIndexOf('/') + 1);
				// The id is the text after the last '/', so a URL ending in "/42" gives "42"; with
				// no '/' lastIndexOf returns -1 and the whole URL is used.
				Credential vmCred = identityUserMisc.getCredential(id);
				// Without a credential no login is possible, so the VM is flagged and skipped
				// before its IP address is even read.
				if (vmCred == null) {
					logger.error(LogUtil.getMessage(null, LogMessages.LOG_TRUNCATION_PERFORMED_FAILED_FIND_CREDENTIALS_VM, new Object[] { vmInfo.getName() }));
					logger.info("truncateLogs 60,Setting Vm snaphotted to  false for VM " + vmInfo.getName());
					vmInfo.setProtected(false);
					continue;
				}
				String ipAddress = vm.getIpAddress();
				if (ipAddress == null || ipAddress.isEmpty()) {
					logger.error(LogUtil.getMessage(null, LogMessages.FAILED_GET_IP_ADDRESS_VM_LOG_TRUNCATION_PERFORMED, new Object[] { vmInfo.getName() }));
					logger.info("truncateLogs 68,Setting Vm snaphotted to  false for VM " + vmInfo.getName());
					vmInfo.setProtected(false);
					continue;
				}
				AppServer appServer = new AppServer();
				// The OS type is passed as the enum constant's name.
				appServer.setOsType(vm.getConfig().getOsType().name());
				appServer.setName(vm.getName());
				appServer.setHostAddress(ipAddress);
				AppServer.Osuser osUser = new AppServer.Osuser();
				osUser.setHref(vmInfo.getOptions().getVmUserIdentityUrl());
				appServer.setOsuser(osUser);
				// Authentication uses the stored username and password rather than a key.
				appServer.setIsUseKeyAuthentication(false);
				appServer.setUsername(vmCred.getUsername());
				appServer.setPassword(vmCred.getPassword());
				List<LogTruncationResult> results = applicationProtectionHelper.truncateLog(appServer, taskContext);
				// All results are checked; one failed instance flags the VM, but the remaining
				// results are still logged.
				for (LogTruncationResult result : results) {
					boolean success = result.getSuccess();
					if (success) {
						LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SUCCESSFULLY_TRUNCATED_LOGS.toString(),
								new Object[] { result.getInstance() });
					} else {
						logger.error(
								LogUtil.getMessage(null, LogMessages.FAILED_TRUNCATE_LOGS, new Object[] { result.getInstance(), result.getMessage() }));
						logger.info("truncateLogs 88,Setting Vm snaphotted to  false for VM " + vmInfo.getName());
						vmInfo.setProtected(false);
					}
				}
			} catch (Exception e) {
				// The reason stays empty when the exception has neither a localized nor a plain
				// message; otherwise it is prefixed with " :".
				String reason = "";
				if (e.getLocalizedMessage() != null)
					reason = " :" + e.getLocalizedMessage();
				else if (e.getMessage() != null)
					reason = " :" + e.getMessage();
				logger.error(LogUtil.getMessage(null, LogMessages.FAILED_TRUNCATE_SQL_LOGS_VM,
						new Object[] { vmInfo.getName(), reason }));
				logger.info("truncateLogs 98,Setting Vm snaphotted to  false for VM " + vmInfo.getName());
				vmInfo.setProtected(false);
			}
		}
	}
}
