/*
 * Describes an operating-system cluster: its type, peer host names, peerAddresses as a map from
 * string keys to string lists, a flag for resignaturing volumes before mount, and clusterVolumes
 * as a list of string-to-string maps. All of this is plain bean state and nothing is computed
 * here.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;
import java.util.Map;

public class OSCluster {
	
	private String clusterType;
	private List<String> peerhostnames;
	private Map<String, List<String>> peerAddresses;
	/**
	 * Primitive boolean, so it reads false unless a setter runs.
	 */
	private boolean resignatureVolumesBeforeMount;
	private List<Map<String, String>> clusterVolumes;
	
	public String getClusterType() {
		return clusterType;
	}
	
	public void setClusterType(String clusterType) {
		this.clusterType = clusterType;
	}
	
	public List<String> getPeerhostnames() {
		return peerhostnames;
	}
	
	public void setPeerhostnames(List<String> peerhostnames) {
		this.peerhostnames = peerhostnames;
	}
	
	public Map<String,List<String>> getPeerAddresses() {
		return peerAddresses;
	}
	
	public void setPeerAddresses(Map<String, List<String>> peerAddresses) {
		this.peerAddresses = peerAddresses;
	}
	
	public boolean isResignatureVolumesBeforeMount() {
		return resignatureVolumesBeforeMount;
	}
	
	public void setResignatureVolumesBeforeMount(boolean resignatureVolumesBeforeMount) {
		this.resignatureVolumesBeforeMount = resignatureVolumesBeforeMount;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public List<Map<String, String>> getClusterVolumes() {
		return clusterVolumes;
	}

	public void setClusterVolumes(List<Map<String, String>> clusterVolumes) {
		this.clusterVolumes = clusterVolumes;
	}
	
}
