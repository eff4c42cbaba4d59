/*
 * Describes one NFS export by its name and access path, and names its volume and vserver both by
 * name and by id, as plain get/set properties.
 */
package com.syncsort.dp.xsb.netappprovider.type;

/** An NFS export (junction path) of a volume. */
public class NetappNfsExport {

	private String name;
	private String accessPath;
	/**
	 * The volume and the vserver are each kept twice, as an id and as a name, and nothing here
	 * keeps the two in step.
	 */
	private String volumeId;
	private String volumeName;
	private String vserver;
	private String vserverId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccessPath() {
		return accessPath;
	}

	public void setAccessPath(String accessPath) {
		this.accessPath = accessPath;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String getVserverId() {
		return vserverId;
	}

	public void setVserverId(String vserverId) {
		this.vserverId = vserverId;
	}
}
