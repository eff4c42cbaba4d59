/*
 * Describes one port of a host connection: the initiator portal, iqn and wwn, the matching target
 * portal, iqn and wwn, a target, an iSCSI name and a failover value. NON_NULL leaves unset fields
 * out of the JSON. A port with only its iSCSI fields set therefore writes no wwn keys, and a port
 * with only its Fibre Channel fields set writes no iqn or portal keys.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PurePort extends DTOProviderBase {
	/**
	 * Port-type labels kept as exact strings, including the space in "Fibre Channel", so any
	 * comparison must match them character for character.
	 */
	public static final String PORT_TYPE_UNKNOWN = "unknown";
	public static final String PORT_TYPE_ISCSI = "iSCSI";
	public static final String PORT_TYPE_FC = "Fibre Channel";
	

	private String portal;
	private String iqn;
	private String wwn;
	private String target;	
	private String target_iqn;
	private String target_portal;
	private String target_wwn;
	private String iscsiName;
	
	/**
	 * On top of the class-wide NON_NULL rule, failover also carries its own ECJsonIgnoreNullValue
	 * marker.
	 */
	@ECJsonIgnoreNullValue
	private String failover;
	
	public String getPortal() {
		return portal;
	}
	public void setPortal(String portal) {
		this.portal = portal;
	}
	public String getIqn() {
		return iqn;
	}
	public void setIqn(String iqn) {
		this.iqn = iqn;
	}
	public String getWwn() {
		return wwn;
	}
	public void setWwn(String wwn) {
		this.wwn = wwn;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getTarget_iqn() {
		return target_iqn;
	}
	public void setTarget_iqn(String target_iqn) {
		this.target_iqn = target_iqn;
	}
	public String getTarget_portal() {
		return target_portal;
	}
	public void setTarget_portal(String target_portal) {
		this.target_portal = target_portal;
	}
	public String getTarget_wwn() {
		return target_wwn;
	}
	public void setTarget_wwn(String target_wwn) {
		this.target_wwn = target_wwn;
	}
	public String getIscsiName() {
		return iscsiName;
	}
	public void setIscsiName(String iscsiName) {
		this.iscsiName = iscsiName;
	}
	public String getFailover() {
		return failover;
	}
	public void setFailover(String failover) {
		this.failover = failover;
	}
}
