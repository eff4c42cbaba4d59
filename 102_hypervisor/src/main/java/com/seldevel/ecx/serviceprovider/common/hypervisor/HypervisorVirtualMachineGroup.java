/*
 * Models a group of virtual machines that can be listed, powered on or off, deleted and
 * reconfigured, and that reports its own group, resource pool and folder. Each member is described
 * by a ChildConfig holding its key, whether it is a VM or a nested group, and its start and stop
 * actions, delays, order and guest-wait flag.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Collection;
import java.util.List;

public interface HypervisorVirtualMachineGroup extends HypervisorPathObject {
	Collection<HypervisorVirtualMachine> getVMs();

	void delete(boolean deleteFiles);

	String getUniqueId();

	boolean isPoweredOff();

	boolean isPoweredOn();

	void powerOff(boolean withGuestShutdown);

	void powerOn();

	HypervisorVirtualMachineGroupReconfig reconfig();

	HypervisorVirtualMachineGroup getVirtualMachineGroup();

	String getVmGroupChildConfigKey();

	HypervisorResourcePool getResourcePool();

	/**
	 * Returns the same ChildConfig type that HypervisorVirtualMachineGroupReconfig.setChildConfigs
	 * accepts.
	 */
	List<HypervisorVirtualMachineGroup.ChildConfig> getChildConfigs();

	HypervisorFolder getFolder();

	/**
	 * Immutable once built; the Integer and Boolean fields can hold null, so unboxing them without
	 * a check can throw NullPointerException.
	 */
	static public class ChildConfig {
		private final String key;
		private final Type type;
		private final String startAction;
		private final Integer startDelay;
		private final Integer startOrder;
		private final String stopAction;
		private final Integer stopDelay;
		private final Boolean waitingForGuest;

		public enum Type {VM, VMGROUP}

		;

		public ChildConfig(String key, Type type, String startAction, Integer startDelay, Integer startOrder, String stopAction, Integer stopDelay, Boolean waitingForGuest) {
			this.key = key;
			this.type = type;
			this.startAction = startAction;
			this.startDelay = startDelay;
			this.startOrder = startOrder;
			this.stopAction = stopAction;
			this.stopDelay = stopDelay;
			this.waitingForGuest = waitingForGuest;
		}

		public String getKey() {
			return key;
		}

		public Type getType() {
			return type;
		}

		public String getStartAction() {
			return startAction;
		}

		public Integer getStartDelay() {
			return startDelay;
		}

		public Integer getStartOrder() {
			return startOrder;
		}

		public String getStopAction() {
			return stopAction;
		}

		public Integer getStopDelay() {
			return stopDelay;
		}

		public Boolean getWaitingForGuest() {
			return waitingForGuest;
		}
	}
}
