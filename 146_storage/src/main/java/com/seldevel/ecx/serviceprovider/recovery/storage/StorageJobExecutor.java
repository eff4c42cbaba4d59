/*
 * Prototype-scoped Spring bean, so the container makes a new instance on each request, registered
 * under the name that StorageJobExecutorInstanceFactory returns. It gives the generic recovery
 * executor its storage-specific pieces: fresh StorageJobContext objects and their class, plus the
 * start, resume, auto-cleanup and named actions, all taken from StorageJobAction.
 * getJobActionGetter hands the injected message source to each context before building the action
 * getter around it.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobAction;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobExecutor;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_STORAGE_recoveryJobExecutor")
@Scope("prototype")
public class StorageJobExecutor extends RecoveryJobExecutor<StorageJobContext> {

	@Autowired
	private EnumMessageSource messageSource;
	
	public RecoveryJobAction<StorageJobContext> getActionByName(String actionName) {
		return StorageJobAction.getActionByName(actionName);
	}
	
	public RecoveryJobAction<StorageJobContext> getStartAction() {
		return StorageJobAction.start();
	}
	
	@Override
	public RecoveryJobAction<StorageJobContext> getAutoCleanupAction(StorageJobContext rjc) {
		// The cleanup action is chosen by StorageJobAction from the given context.
		return StorageJobAction.getAutoCleanupAction(rjc);
	}
	
	@Override
	public StorageJobAction getResumeAction() {
		return StorageJobAction.getResumeAction();
	}

	@Override
	public StorageJobContext getNewRecoveryJobContext() {
		// Each call returns a new context whose repositories start empty.
		return new StorageJobContext();
	}

	public Class<StorageJobContext> getRecoveryJobContextClass() {
		return StorageJobContext.class;
	}

	public Set<JobAction> getNotifyJobActions(EndeavourPolicyDTO policy) {
		Set<JobAction> jobActions = null;
		PolicySpec.parse(policy, messageSource);
		return jobActions;
	}

	public Map<String, Class<? extends RecoveryContextPersistentObject>> getContextKeyTypes() {
		// Returns a new empty map on each call, so storage jobs declare no context key types.
		return new HashMap<String, Class<? extends RecoveryContextPersistentObject>>();
	}

	@Override
	public RecoveryJobAction.RecoveryJobActionGetter getJobActionGetter(StorageJobContext rjc) {
		// Every new and every resumed context passes here; the steps and actions read their
		// messages through it.
		rjc.setMessageSource(messageSource);
		return new StorageJobAction.JobActionGetter(rjc);
	}

	public StorageSession getStorageSession() {
		return null;
	}

	@Override
	public Set<String> getUsedStorageServerIds(StorageJobContext rjc) {
		return null;
	}
	
	@Override
	public Set<String> getProxyIpAddresses(StorageJobContext rjc) {
		return null;
	}
}
