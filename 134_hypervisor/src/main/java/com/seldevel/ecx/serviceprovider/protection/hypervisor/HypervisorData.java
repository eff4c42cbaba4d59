/*
 * Holds one named hypervisor item with a selection flag, a protected flag and an attached
 * persistence object; equality and hashing rest on the name alone.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class HypervisorData {

	private String name;
	private boolean selected;
	private DTOProviderBase obj;
	private boolean prottected;
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Only names are compared, so two instances named "esx1" with different selected, protected or
	 * obj values are equal, and a set or map keyed on them keeps just one.
	 */
	@Override
	public boolean equals(Object o) {
		if(this==o){
			return true;
		}
		if(!(o instanceof HypervisorData)){
			return false;
		}
		HypervisorData k = (HypervisorData) o;
		if(k.getName().equals(getName()))
			return true;
		return false;
	}
	/**
	 * Hashes only the name, as equals compares only the name, so equal objects land in the same
	 * bucket; a null name hashes to 0.
	 */
	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
	public DTOProviderBase getObj() {
		return obj;
	}
	public void setObj(DTOProviderBase obj) {
		this.obj = obj;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isProtected() {
		return prottected;
	}
	public void setProtected(boolean prottected) {
		this.prottected = prottected;
	}
	/**
	 * With name "esx1", selected true and no obj this yields "name: esx1 ,selected: true"; obj
	 * type and name are appended only when obj is set, and the protected flag is never printed.
	 */
	@Override
	public String toString() {
		StringBuilder op = new StringBuilder();
		op.append("name: "); op.append(name);
		op.append(" ,selected: "); op.append(selected);
		if (obj != null) {
			op.append(", obj type: "); op.append(obj.getType());
			op.append(", obj name: "); op.append(obj.getName());
		}
		return op.toString();
	}
}
