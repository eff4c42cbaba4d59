/*
 * Describes an initiator group by its name, type, vserver and initiators, as plain get/set
 * properties.
 */
package com.syncsort.dp.xsb.netappprovider.type;

/** An initiator group (igroup) of a vserver. */
public class NetappIGroup {

	private String name;
	private String iGroupType;
	private String vserver;
	private String[] initiators;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The accessor names keep the field's lower-case i, so callers must spell them getiGroupType
	 * and setiGroupType.
	 */
	public String getiGroupType() {
		return iGroupType;
	}

	public void setiGroupType(String iGroupType) {
		this.iGroupType = iGroupType;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String[] getInitiators() {
		return initiators;
	}

	public void setInitiators(String[] initiators) {
		this.initiators = initiators;
	}
}
