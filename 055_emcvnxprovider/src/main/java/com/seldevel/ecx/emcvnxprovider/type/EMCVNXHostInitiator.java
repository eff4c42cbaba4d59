/*
 * Models one host initiator read from or written to JSON, linking to its parent host through a
 * MiniHost and to its paths through a list of EMCVNXHostInitiatorPath objects. Three nested enums
 * classify it. Two are matched by constant name, while the source type is written and read as a
 * number through its int value. Apart from that enum's lookup, the class only stores values,
 * skipping unknown keys on input and omitting null fields on output.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXHostInitiator {
	
	private String id;
	private EMCVNXHealth health;
	private String name;
	private HostInitiatorTypeEnum type;
	private String initiatorId;
	private Boolean isIgnored;
	private String nodeWWN;
	private String portWWN;
	private String chapUserName;
	private Boolean isChapSecretEnabled;
	private MiniHost parentHost;
	/**
	 * Each path can hold a reference back to an initiator, so a linked pair of objects forms a
	 * cycle between this list and that field.
	 */
	private List<EMCVNXHostInitiatorPath> paths;
	private HostInitiatorIscsiTypeEnum iscsiType;
	private Boolean isBound;
	private HostInitiatorSourceTypeEnum sourceType;
	
	public static enum HostInitiatorTypeEnum{
		UNKNOWN,
		FC,
		ISCSI
	}
	
	public static enum HostInitiatorIscsiTypeEnum{
		ISCSI_TYPE_UNKNOWN,
		ISCSI_TYPE_HARDWARE,
		ISCSI_TYPE_SOFTWARE,
		ISCSI_TYPE_DEPENDENT
	}
	
	/**
	 * Unlike the other enums, this one is exchanged as an integer code, and the codes are not
	 * consecutive.
	 */
	public static enum HostInitiatorSourceTypeEnum{
		Unknown(0),
		HP_Autotrespass(2),
		Open_Native(3),
		SGI(9),
		HP_No_Autotrespass(10),
		Dell(19),
		Fujitsu_Siemens(22),
		Clariion_Array_CMI(25),
		Tru64(28),
		Recoverpoint(31);
		
		@JsonValue private int value=0;
		private HostInitiatorSourceTypeEnum(int value){
			this.value=value;
		}
		@JsonCreator
		public static HostInitiatorSourceTypeEnum fromInt(int val){
			for(HostInitiatorSourceTypeEnum e:HostInitiatorSourceTypeEnum.values()){
				if(e.value==val){
					return e;
				}
			}
			return Unknown;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public EMCVNXHealth getHealth() {
		return health;
	}

	public void setHealth(EMCVNXHealth health) {
		this.health = health;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public HostInitiatorTypeEnum getType() {
		return type;
	}

	public void setType(HostInitiatorTypeEnum type) {
		this.type = type;
	}

	public String getInitiatorId() {
		return initiatorId;
	}

	public void setInitiatorId(String initiatorId) {
		this.initiatorId = initiatorId;
	}

	public Boolean getIsIgnored() {
		return isIgnored;
	}

	public void setIsIgnored(Boolean isIgnored) {
		this.isIgnored = isIgnored;
	}

	public String getNodeWWN() {
		return nodeWWN;
	}

	public void setNodeWWN(String nodeWWN) {
		this.nodeWWN = nodeWWN;
	}

	public String getPortWWN() {
		return portWWN;
	}

	public void setPortWWN(String portWWN) {
		this.portWWN = portWWN;
	}

	public String getChapUserName() {
		return chapUserName;
	}

	public void setChapUserName(String chapUserName) {
		this.chapUserName = chapUserName;
	}

	public Boolean getIsChapSecretEnabled() {
		return isChapSecretEnabled;
	}

	public void setIsChapSecretEnabled(Boolean isChapSecretEnabled) {
		this.isChapSecretEnabled = isChapSecretEnabled;
	}

	public MiniHost getParentHost() {
		return parentHost;
	}

	public void setParentHost(MiniHost parentHost) {
		this.parentHost = parentHost;
	}

	public List<EMCVNXHostInitiatorPath> getPaths() {
		return paths;
	}

	public void setPaths(List<EMCVNXHostInitiatorPath> paths) {
		this.paths = paths;
	}

	public HostInitiatorIscsiTypeEnum getIscsiType() {
		return iscsiType;
	}

	public void setIscsiType(HostInitiatorIscsiTypeEnum iscsiType) {
		this.iscsiType = iscsiType;
	}

	public Boolean getIsBound() {
		return isBound;
	}

	public void setIsBound(Boolean isBound) {
		this.isBound = isBound;
	}

	public HostInitiatorSourceTypeEnum getSourceType() {
		return sourceType;
	}

	public void setSourceType(HostInitiatorSourceTypeEnum sourceType) {
		this.sourceType = sourceType;
	}
}
