package com.seldevel.ecx.emcvnxprovider.type;

import java.util.List;

/**
 * Parameters for modifying a LUN group: besides the LUNs to add and create, the LUNs to remove,
 * delete and modify.
 */
public class EMCVNXLunGroupModifyParam extends EMCVNXLunGroupCreateParam {

	private List<LunAddAndRemove> lunRemove;
	private List<LunDelete> lunDelete;
	private List<LunModify> lunModify;

	public List<LunAddAndRemove> getLunRemove() {
		return lunRemove;
	}

	public void setLunRemove(List<LunAddAndRemove> lunRemove) {
		this.lunRemove = lunRemove;
	}

	public List<LunDelete> getLunDelete() {
		return lunDelete;
	}

	public void setLunDelete(List<LunDelete> lunDelete) {
		this.lunDelete = lunDelete;
	}

	public List<LunModify> getLunModify() {
		return lunModify;
	}

	public void setLunModify(List<LunModify> lunModify) {
		this.lunModify = lunModify;
	}

}
