package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A recovery point that failed, in a catalog: the object that failed (errObj, as stored: a DTO or its
 * map) and the kind of that object (errObjType, such as "vm").
 */
public class RecoveryPointError extends DTOProviderBase {

	private Object errObj;
	private String errObjType;

	public Object getErrObj() {
		return errObj;
	}

	public void setErrObj(Object errObj) {
		this.errObj = errObj;
	}

	public String getErrObjType() {
		return errObjType;
	}

	public void setErrObjType(String errObjType) {
		this.errObjType = errObjType;
	}
}
