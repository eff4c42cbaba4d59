/*
 * Holds the settings gathered for one proxy setup: a server info object, a map from a string key
 * to VeNodes, a tsm address and port kept as strings, and a set of error messages. The class is a
 * plain mutable bean, and its getters return the stored references, so a caller that changes a
 * returned map or set also changes this object. VeNodes groups two datacenter names with a set of
 * datamover names and a set of mount proxy names. Both sets start empty, grow through the add
 * methods and drop duplicates.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sppo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VeAndTsmConfig {
	/**
	 * No constructor sets this field, so it stays null until setSpectrumProtectVEServerInfo is
	 * called.
	 */
	private SpectrumProtectVEServerInfo spectrumProtectVEServerInfo;
	/**
	 * Map from a string key to that key's VeNodes. It is null after the no-argument constructor
	 * until the setter runs.
	 */
	private Map<String, VeNodes> veNodesPerVMwareDatacenter;
	private String tsmIp;
	/**
	 * The port is kept as text and is not parsed or checked here, so any format rule is left to
	 * whoever reads it.
	 */
	private String tsmPort;
	/**
	 * Null after the no-argument constructor, so callers must set it before adding to it.
	 */
	private Set<String> errors;

	/**************************************************************************
	 *                                                                        *
	 *                              CONSTRUCTOR                               *
	 *                                                                        *
	 **************************************************************************/

	public VeAndTsmConfig() {
		super();
	}

	/**
	 * Stores the given map and set references as they are, without copying them, and leaves the
	 * server info null.
	 */
	public VeAndTsmConfig(Map<String, VeNodes> veNodesPerVMwareDatacenter, String tsmIp, String tsmPort, Set<String> errors) {
		super();
		this.veNodesPerVMwareDatacenter = veNodesPerVMwareDatacenter;
		this.tsmIp = tsmIp;
		this.tsmPort = tsmPort;
		this.errors = errors;
	}

	/**************************************************************************
	 *                                                                        *
	 *                             PUBLIC METHODS                             *
	 *                                                                        *
	 **************************************************************************/

	public SpectrumProtectVEServerInfo getSpectrumProtectVEServerInfo() {
		return spectrumProtectVEServerInfo;
	}

	public void setSpectrumProtectVEServerInfo(SpectrumProtectVEServerInfo spectrumProtectVEServerInfo) {
		this.spectrumProtectVEServerInfo = spectrumProtectVEServerInfo;
	}

	public Map<String, VeNodes> getVeNodesPerVMwareDatacenter() {
		return veNodesPerVMwareDatacenter;
	}

	public void setVeNodesPerVMwareDatacenter(Map<String, VeNodes> veNodesPerVMwareDatacenter) {
		this.veNodesPerVMwareDatacenter = veNodesPerVMwareDatacenter;
	}

	public String getTsmIp() {
		return tsmIp;
	}

	public void setTsmIp(String tsmIp) {
		this.tsmIp = tsmIp;
	}

	public String getTsmPort() {
		return tsmPort;
	}

	public void setTsmPort(String tsmPort) {
		this.tsmPort = tsmPort;
	}

	public Set<String> getErrors() {
		return errors;
	}

	public void setErrors(Set<String> errors) {
		this.errors = errors;
	}

	/**************************************************************************
	 *                                                                        *
	 *                               INNER CLASS                              *
	 *                                                                        *
	 **************************************************************************/

	public static class VeNodes {
		String vmwareDatacenterName;
		String tsmDatacenterName;
		/**
		 * Both sets start as empty HashSets so the add methods work without a null check. A setter
		 * that installs null makes the matching add method throw NullPointerException.
		 */
		Set<String> datamoverNames = new HashSet<String>();
		Set<String> mountProxyNames = new HashSet<String>();

		public String getVmwareDatacenterName() {
			return vmwareDatacenterName;
		}

		public void setVmwareDatacenterName(String vmwareDatacenterName) {
			this.vmwareDatacenterName = vmwareDatacenterName;
		}

		public String getTsmDatacenterName() {
			return tsmDatacenterName;
		}

		public void setTsmDatacenterName(String tsmDatacenterName) {
			this.tsmDatacenterName = tsmDatacenterName;
		}

		public Set<String> getDatamoverNames() {
			return datamoverNames;
		}

		public void setDatamoverNames(Set<String> datamoverNames) {
			this.datamoverNames = datamoverNames;
		}

		public Set<String> getMountProxyNames() {
			return mountProxyNames;
		}

		public void setMountProxyNames(Set<String> mountProxyNames) {
			this.mountProxyNames = mountProxyNames;
		}

		/**
		 * HashSet ignores a name that is already present and keeps no insertion order. For
		 * example, adding "dm1" twice leaves a set of size one.
		 */
		public void addDatamoverName(String datamoverName) {
			datamoverNames.add(datamoverName);
		}

		public void addMountProxyName(String mountProxyName) {
			mountProxyNames.add(mountProxyName);
		}

	}

}
