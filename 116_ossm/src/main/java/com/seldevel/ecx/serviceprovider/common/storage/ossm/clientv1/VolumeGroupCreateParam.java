/*
 * Holds the values sent as the request body when a volume group is created. The getter names
 * mirror snake_case keys, such as volume_group_type and pool_id, which VolumeGroupV1 reads back
 * from responses.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

/**
 * pojo class for creating volume group
 *
 */
public class VolumeGroupCreateParam {
	/**
	 * Fields are package-private and have no defaults, so any value that is never set stays null.
	 */
	String name;
	String volume_group_type;
	Long partner_id;
	Long pool_id;
	Long remote_pool_id;
	Long max_parallel_volumes;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVolume_group_type() {
		return volume_group_type;
	}
	public void setVolume_group_type(String volume_group_type) {
		this.volume_group_type = volume_group_type;
	}
	
	public Long getPartner_id() {
		return partner_id;
	}
	public void setPartner_id(Long partner_id) {
		this.partner_id = partner_id;
	}
	public Long getRemote_pool_id() {
		return remote_pool_id;
	}
	public void setRemote_pool_id(Long remote_pool_id) {
		this.remote_pool_id = remote_pool_id;
	}
	public Long getPool_id() {
		return pool_id;
	}
	public void setPool_id(Long pool_id) {
		this.pool_id = pool_id;
	}
	public Long getMax_parallel_volumes() {
		return max_parallel_volumes;
	}
	public void setMax_parallel_volumes(Long max_parallel_volumes) {
		this.max_parallel_volumes = max_parallel_volumes;
	}
	
}
