/*
 * Names a replication relationship by partner id, remote pool id and remote volume name, plus a
 * reuse flag; each setter stores its value unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

public class VsnapReplicaRelationshipParam {
	String partner_id;
	String remote_pool_id;
	String remote_vol_name;
	/**
	 * A primitive boolean, so isReuse returns false unless setReuse(true) was called.
	 */
	boolean reuse;
	
	public String getPartner_id() {
		return partner_id;
	}
	public String getRemote_pool_id() {
		return remote_pool_id;
	}
	public String getRemote_vol_name() {
		return remote_vol_name;
	}
	public boolean isReuse() {
		return reuse;
	}
	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}
	public void setRemote_pool_id(String remote_pool_id) {
		this.remote_pool_id = remote_pool_id;
	}
	public void setRemote_vol_name(String remote_vol_name) {
		this.remote_vol_name = remote_vol_name;
	}
	public void setReuse(boolean reuse) {
		this.reuse = reuse;
	}
}
