package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This step removes the static iSCSI targets defined on the ESX hosts of the
 * job.
 */
@Component("RECOVERY_HYPERVISOR_removeStatictTargetStep")
@Scope("prototype")
public class RemoveStaticTargetStep extends HypervisorJobStep {
	private static final Logger logger = LoggerFactory.getLogger(RemoveStaticTargetStep.class);

	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private StepLogger stepLogger;

	/**
	 * Returns the step id.
	 */
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_REMOVESTATICTARGET;
	}

	/**
	 * Returns a collection of static iscsi targets defined in this host and
	 * mapped by iscsi initiators.
	 */
	private Map<String, Map<String, IscsiTarget>> getStaticIscsiTargets(Hypervisor esxHost) {
		// Both levels are copied so that removeStaticIscsiTarget can change the host's own maps
		// while the loop iterates the copies.
		Map<String, Map<String, IscsiTarget>> map = new HashMap<>();
		for (Map.Entry<String, Map<String, IscsiTarget>> entry : esxHost.getStaticIscsiTargets().entrySet()) {
			map.put(entry.getKey(), new HashMap<String, IscsiTarget>(entry.getValue()));
		}
		return map;
	}

	/**
	 * Removes all iscsi static targets for all declared iscsi initiators.
	 */
	private int removeStaticIscsiTargets(Hypervisor esxHost) {
		// Loop through each initiator
		int iscsiTargets = 0;
		for (Map.Entry<String, Map<String, IscsiTarget>> entry : getStaticIscsiTargets(esxHost).entrySet()) {
			// Initiators with no used initiator on this host are skipped. Their targets stay
			// defined and are not counted.
			String initiatorUsed = esxHost.getUsedIscsiInitiator(entry.getKey());
			if (initiatorUsed != null && !entry.getValue().isEmpty()) {
				for (IscsiTarget iscsiTarget : entry.getValue().values()) {
					// The target is removed on the host first and only then dropped from the
					// bookkeeping. If the host call throws, the entry stays recorded.
					removeStaticIscsiTargets(esxHost, initiatorUsed, iscsiTarget);
					// NOTE: Remove from the hypervisor level, not at the
					// (managed)host level
					esxHost.removeStaticIscsiTarget(entry.getKey(), iscsiTarget);
					// Only targets whose removal returned normally are counted.
					iscsiTargets++;
				}
			}
		}
		return iscsiTargets;
	}

	/**
	 * Removes static iscsi targets for a particular shared iscsi initiator.
	 */
	private void removeStaticIscsiTargets(Hypervisor esxHost, String initiatorUsed, IscsiTarget iscsiTarget) {
		HypervisorHost host = esxHost.getHypervisorHost(hc);
		String esxName = esxHost.getName();
		String address = iscsiTarget.getAddress();
		String iqn = iscsiTarget.getIqn();
		try {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_REMOVE_STATIC_TARGET, host),
				address, iqn, esxName, initiatorUsed).toLog().toStatus();
			host.removeStaticIscsiTarget(initiatorUsed, address, iqn);
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_REMOVESTATICTARGET, host),
				address, iqn, esxName, initiatorUsed, e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, host),
				e.getServerName()).error().exception(e).toLog();
			throw new HypervisorJobException(e);
		} catch (HypervisorException e) {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_REMOVESTATICTARGET, host),
				address, iqn, esxName, initiatorUsed, e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_REMOVE_STATIC_ISCSI_TARGET, host),
				address, iqn, esxName, initiatorUsed).error().exception(e).toLog();
			throw new HypervisorJobException(e);
		}
	}

	/**
	 * Returns true if it is necessary to remove static iscsi targets defined in
	 * the hosts of the job context.
	 */
	private boolean isRemoveStaticIscsiTargetNeeded() {
		for (Hypervisor host : hjc.getEsxHosts()) {
			for (Map<String, IscsiTarget> map : host.getStaticIscsiTargets().values()) {
				if (!map.isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs this step.
	 *
	 * @param jc The job context.
	 * @param hjc The hypervisor job context.
	 * @param slf The step logger factory.
	 */
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		// Instances are prototype-scoped, so these per-run fields are not shared between runs.
		this.hjc = hjc;
		this.hc = HypervisorContext.get(jc);
		stepLogger = slf.createStepLogger(logger, getStepID());

		// Remove static targets
		int iscsiTargets = 0;
		try {
			// Begin and end are logged only when some host has targets. The finally block still
			// reports the count reached so far, even after an exception.
			if (isRemoveStaticIscsiTargetNeeded()) {
				stepLogger.begin();
				for (Hypervisor host : hjc.getEsxHosts()) {
					// Cancellation is checked between hosts, so a host already in progress is
					// finished and its removals stay counted.
					if (hjc.isCancelling()) {
						break;
					}
					iscsiTargets += removeStaticIscsiTargets(host);
				}
				stepLogger.end(iscsiTargets);
			}
		} finally {
			stepLogger.exit(iscsiTargets);
		}
	}

}
