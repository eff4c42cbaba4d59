package com.syncsort.dp.xsb.netappprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/** A consistency group: volumes whose snapshots are taken together. */
public class NetappConsistencyGroup extends DTOProviderBase {

	/** Option key of a consistency group snapshot: the snapshot label. */
	public static final String PROP_SNAPSHOT_LABEL = "snapshot-label";

	/** The system's identifier of the group (its UUID). */
	private String id;
	private String vserver;
	private List<String> volumes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public List<String> getVolumes() {
		return volumes;
	}

	public void setVolumes(List<String> volumes) {
		this.volumes = volumes;
	}
}
