/*
 * Holds one named usage entry: a size plus space counters and reduction ratios. Unlike
 * PureSystemUsage, it stores ratios as float and two counters as boxed Long, and it carries no
 * JSON annotations.
 */
package com.seldevel.ecx.purestorageprovider.type;

public class PureUsage {
	private String name;
    private long size;
    /**
     * A float keeps about seven significant digits, so a ratio such as 1.23456789 is held as
     * roughly 1.2345679.
     */
    private float  thin_provisioning;
    private float data_reduction;
    private float total_reduction;
    /**
     * shared_space and system are boxed Long and may be null. getShared_space() and getSystem()
     * return that null, and unboxing it into a long throws NullPointerException, while the
     * primitive counters below read 0 when unset.
     */
    private Long shared_space;
    private Long system;
    private long total;
    private long snapshots;
	private long volumes;
    
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public float getThin_provisioning() {
		return thin_provisioning;
	}
	public void setThin_provisioning(float thin_provisioning) {
		this.thin_provisioning = thin_provisioning;
	}
	public float getData_reduction() {
		return data_reduction;
	}
	public void setData_reduction(float data_reduction) {
		this.data_reduction = data_reduction;
	}
	public float getTotal_reduction() {
		return total_reduction;
	}
	public void setTotal_reduction(float total_reduction) {
		this.total_reduction = total_reduction;
	}
	public Long getShared_space() {
		return shared_space;
	}
	public void setShared_space(Long shared_space) {
		this.shared_space = shared_space;
	}
	public Long getSystem() {
		return system;
	}
	public void setSystem(Long system) {
		this.system = system;
	}
	public long getTotal() {
		return total;
	}
	public void setTotal(long total) {
		this.total = total;
	}
	public long getSnapshots() {
		return snapshots;
	}
	public void setSnapshots(long snapshots) {
		this.snapshots = snapshots;
	}
	public long getVolumes() {
		return volumes;
	}
	public void setVolumes(long volumes) {
		this.volumes = volumes;
	}

}
