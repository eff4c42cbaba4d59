/*
 * Builds per-resource recovery statistics and VM job summaries from a HypervisorJobContext.
 * getStatistics adds one entry for each job kind the context reports: IV, IA vdisk, IA datastore
 * or IA attachment. Each entry counts totals, failures and successes over the context's objects
 * and carries display names from the helper methods. Counts come from isDependencyFailed and
 * isComplete at call time, so repeated calls track job progress. getJobSummaryFactory gives a VM
 * summary factory for IV jobs and null otherwise.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.JobSession;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobSummary;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobSummaryFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobSummaryMessage;
import com.seldevel.ecx.serviceprovider.recovery.common.StatisticsUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain.Attachment;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class HypervisorStatisticsUpdater implements StatisticsUpdater {
	
	private final JobsessionContext jc;
	
	private final HypervisorJobContext hjc;
	
	public HypervisorStatisticsUpdater(JobsessionContext jc, HypervisorJobContext hjc) {
		this.jc = jc;
		this.hjc = hjc;
	}
	
	@Override
	public Optional<JobsessionContext> getJc() {
    	// Optional.of throws NullPointerException on null, so the constructor must receive a
    	// non-null job session context.
    	return Optional.of(jc);
    }

	@Override
    public List<JobSessionResourceStatistics> getStatistics() {
		List<JobSessionResourceStatistics> stats = new ArrayList<>();
	    // The checks are independent, so a context reporting several kinds yields several entries,
	    // and one reporting none yields an empty list.
	    if (hjc.isIV()) {
	    	stats.add(getJobSessionResourceStatistics(hjc, JobSessionResourceStatistics.ResourceType.vm, hjc.getVMs(), getVmMountedNames(hjc)));
	    }
	    if (hjc.isIAVdisk()) {
	    	stats.add(getJobSessionResourceStatistics(hjc, JobSessionResourceStatistics.ResourceType.vm, hjc.getVmdks(), getMountedVdiskNames(hjc), true));
	    }
	    if (hjc.isIADatastore()) {
	    	stats.add(getJobSessionResourceStatistics(hjc, JobSessionResourceStatistics.ResourceType.datastore, hjc.getDatastores(), getDsMountedNames(hjc)));
	    }
	    if (hjc.isIAAttachment()) {
	    	//TODO is addSessionInfoToName really needed?
	    	stats.add(getJobSessionResourceStatistics(hjc, JobSessionResourceStatistics.ResourceType.vm, hjc.getAttachments(),
	    			getMountedAttachmentNames(hjc), true));
	    }
		return stats;
	}

	/**
	 * VMs without a name are left out, so the list can be shorter than the VM collection.
	 */
	public static List<String> getVmNames(HypervisorJobContext hjc) {
		List<String> names = new ArrayList<String>();
		for (VM vm : hjc.getVMs()) {
			if (vm.getName() != null) {
				names.add(vm.getName());
			}
		}
		return names;
	}

	/**
	 * Each mount entry is keyed by a VM identifier and resolved through the context. A VM named
	 * web1 with a mount named disk2 gives "web1 - disk2", and entries whose VM is not found are
	 * dropped.
	 */
	public static List<String> getMountedVdiskNames(HypervisorJobContext hjc) {
		List<String> names = new ArrayList<>();
		for (VDisk vdisk : hjc.getVmdks()) {
			if (vdisk.getMounted() == null) {
				continue;
			}
			for (Map.Entry<String, VDisk.Mounted> entry : vdisk.getMounted().entrySet()) {
				VM vm = hjc.getVM(entry.getKey());
				if (vm == null) {
					continue;
				}
				names.add(vm.getName() + " - " + entry.getValue().getName());
			}
		}
		return names;
	}
	
	/**
	 * Only mounted attachments whose target VM is in the context appear, formatted as VM name, " -
	 * ", mounted device name.
	 */
	public static List<String> getMountedAttachmentNames(HypervisorJobContext hjc) {
		List<String> names = new ArrayList<>();
		for (Attachment attachment : hjc.getAttachments()) {
			if (!attachment.isMounted()) {
				continue;
			}
			String vmUri = attachment.getTargetVmUri();
			VM vm = hjc.getVM(vmUri);
			if (vm == null) {
				continue;
			}
			names.add(vm.getName() + " - " + attachment.getMountedDeviceName());
		}
		return names;
	}

	/**
	 * Lists the mounted copy names rather than the original VM names; VMs without a named mount
	 * are skipped.
	 */
	public List<String> getVmMountedNames(HypervisorJobContext hjc) {
		List<String> names = new ArrayList<String>();
		for (VM vm : hjc.getVMs()) {
			if (vm.getMounted() == null || vm.getMounted().getName() == null) {
				continue;
			}
			names.add(vm.getMounted().getName());
		}
		return names;
	}

	public List<String> getDsMountedNames(HypervisorJobContext hjc) {
		List<String> names = new ArrayList<String>();
		for (Datastore ds : hjc.getDatastores()) {
			if (ds.getMounted() == null || ds.getMounted().getName() == null) {
				continue;
			}
			names.add(ds.getMounted().getName());
		}
		return names;
	}

	/**
	 * Shorthand that passes false for addSessionInfoToName; the overload it calls sets skipped to
	 * 0.
	 */
	public static JobSessionResourceStatistics getJobSessionResourceStatistics(HypervisorJobContext hjc,
			JobSessionResourceStatistics.ResourceType resourceType, Collection<? extends HypervisorJobContext.Source> objs, List<String> names) {
		return getJobSessionResourceStatistics(hjc, resourceType, objs, names, false);
	}

	public static JobSessionResourceStatistics getJobSessionResourceStatistics(HypervisorJobContext hjc,
			JobSessionResourceStatistics.ResourceType resourceType, Collection<? extends HypervisorJobContext.Source> objs, List<String> names, int skipped) {
		return getJobSessionResourceStatistics(hjc, resourceType, objs, names, false, skipped);
	}

	/**
	 * A dependency failure counts as failed before completion is checked, and objects that are
	 * neither are counted in neither. Five objects with one failed dependency, three complete and
	 * one pending give total 5, success 3 and failed 1.
	 */
	public static JobSessionResourceStatistics getJobSessionResourceStatistics(HypervisorJobContext hjc,
			JobSessionResourceStatistics.ResourceType resourceType, Collection<? extends HypervisorJobContext.Source> objs, List<String> names, boolean addSessionInfoToName) {
		JobSessionResourceStatistics stat = new JobSessionResourceStatistics();
		int success = 0;
		int failed = 0;
		int total = objs.size();
		for (HypervisorJobContext.Source obj : objs) {
			if (hjc.isDependencyFailed(obj)) {
				failed++;
			} else if (obj.isComplete(hjc)) {
				success++;
			}
		}
		stat.setResourceType(resourceType);
		stat.setTotal(total);
		stat.setSuccess(success);
		stat.setFailed(failed);
		stat.setSkipped(0);
		stat.setNames(names);
		// The context must hold a job session, whose id, policy id and start time are copied into
		// every entry.
		JobSession jobSession = hjc.getJobSession();
		stat.setJobSessionId(jobSession.getSessionId());
		stat.setPolicyId(jobSession.getPolicyId());
		stat.setStartTime(jobSession.getSessionStartTime());
		return stat;
	}

	/**
	 * Same counting as above, but records the caller's skipped count instead of 0.
	 */
	public static JobSessionResourceStatistics getJobSessionResourceStatistics(HypervisorJobContext hjc,
			JobSessionResourceStatistics.ResourceType resourceType, Collection<? extends HypervisorJobContext.Source> objs, List<String> names, boolean addSessionInfoToName,
			int skipped) {
		JobSessionResourceStatistics stat = new JobSessionResourceStatistics();
		int success = 0;
		int failed = 0;
		int total = objs.size();
		for (HypervisorJobContext.Source obj : objs) {
			if (hjc.isDependencyFailed(obj)) {
				failed++;
			} else if (obj.isComplete(hjc)) {
				success++;
			}
		}
		stat.setResourceType(resourceType);
		stat.setTotal(total);
		stat.setSuccess(success);
		stat.setFailed(failed);
		stat.setSkipped(skipped);
		stat.setNames(names);
		JobSession jobSession = hjc.getJobSession();
		stat.setJobSessionId(jobSession.getSessionId());
		stat.setPolicyId(jobSession.getPolicyId());
		stat.setStartTime(jobSession.getSessionStartTime());

		return stat;
	}

	/**
	 * Produces one summary per VM in collection order. Completed VMs get their mounted name, or
	 * their own name when not mounted, and unfinished VMs get a null new name.
	 */
	public static class VmJobSummaryFactory implements RecoveryJobSummaryFactory {
		private final JobsessionContext jc;
		private final HypervisorJobContext hjc;
		private final Collection<VM> vms;
		public VmJobSummaryFactory(JobsessionContext jc,HypervisorJobContext hjc, Collection<VM> vms) {
			this.jc = jc;
			this.hjc = hjc;
			this.vms = vms;
		}

		public List<? extends RecoveryJobSummary> getRecoveryJobSummaryList() {
			List<RecoveryJobSummary> list = new ArrayList<RecoveryJobSummary>(vms.size());
			for (VM vm : vms) {
				String name = vm.getName();
				boolean isSuccess = vm.isComplete(hjc);
				String newName = null;
				if (isSuccess) {
					if (vm.getMounted() != null) {
						newName = vm.getMounted().getName();
					} else {
						newName = vm.getName();
					}
				}
				list.add(new RecoveryJobSummary(name, newName, isSuccess));
			}
			return list;
		}

		public RecoveryJobSummaryMessage getRecoveryJobSummaryMessage() {
			// The hypervisor type is resolved each time a message object is requested.
			String hypervisorType = hjc.getHypervisorType(jc);
			return new VmJobSummaryMessage(hypervisorType);
		}
	}

	/**
	 * Success and failure texts are both formatted with the hypervisor type passed in.
	 */
	public static class VmJobSummaryMessage implements RecoveryJobSummaryMessage {
		private final String hypervisorType;
		public VmJobSummaryMessage(String hypervisorType) {
			this.hypervisorType = hypervisorType;
		}

		public String getFailedMessage() {
			return HypervisorMessage.get(LogMessages.VM_RESTORE_SUMMARY_FAILED2, hypervisorType);
		}

		public String getSuccessMessage() {
			return HypervisorMessage.get(LogMessages.VM_RESTORE_SUMMARY_SUCCESS2, hypervisorType);
		}
	}

	/**
	 * Only IV jobs get a summary factory; callers receive null for every other job type.
	 */
	public RecoveryJobSummaryFactory getJobSummaryFactory() {
		RecoveryJobSummaryFactory factory = null;
		if (hjc.isIV()) {
			factory = new VmJobSummaryFactory(jc, hjc, hjc.getVMs());
		}
		return factory;
	}
	
	@Override
	public void reportSuccessDatabases() {
		//Not supported
	}
}
