/*
 * Hands out snapshot creation and deletion workers as Spring beans looked up by name. Each worker
 * receives its info object as the bean's construction argument.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.vmsnapshot;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.vmsnapshot.VmSnapshotWorker.VmSnapshotDeleteWorkerInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.vmsnapshot.VmSnapshotWorker.VmSnapshotWorkerInfo;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class VmSnapshotWorkerFactory implements ApplicationContextAware {
	/**
	 * Set by Spring through setApplicationContext, which must happen before either getter runs.
	 */
	private ApplicationContext appContext;

	/**
	 * The explicit getBean arguments are used when the container creates the bean, so each worker
	 * is built around its own info object.
	 */
	public VmSnapshotWorker getVmSnapshotCreationWorker(VmSnapshotWorkerInfo vmSnapshotWorkerInfo) {
		return (VmSnapshotWorker) appContext.getBean("hypervisorSnapshotWorkerBean",
				new Object[] { vmSnapshotWorkerInfo });
	}

	public VmSnapshotDeleteWorker getVmSnapshotDeletionWorker(VmSnapshotDeleteWorkerInfo vmSnapDeleteWorkerInfo) {
		return (VmSnapshotDeleteWorker) appContext.getBean("vmSnapshotDeletWorker",
				new Object[] { vmSnapDeleteWorkerInfo });
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		this.appContext = appContext;
	}
}
