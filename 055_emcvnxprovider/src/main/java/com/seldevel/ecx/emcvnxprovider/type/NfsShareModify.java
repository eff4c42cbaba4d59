/*
 * Pairs a reference to an existing NFS share with the parameter block to apply to it; both fields
 * are plain references and may be null.
 */
package com.seldevel.ecx.emcvnxprovider.type;

public class NfsShareModify {
	private ObjectReferenceWithId nfsShare;
	private NfsShareParameters nfsShareParameters;

	public ObjectReferenceWithId getNfsShare() {
		return nfsShare;
	}

	public void setNfsShare(ObjectReferenceWithId nfsShare) {
		this.nfsShare = nfsShare;
	}

	public NfsShareParameters getNfsShareParameters() {
		return nfsShareParameters;
	}

	public void setNfsShareParameters(NfsShareParameters nfsShareParameters) {
		this.nfsShareParameters = nfsShareParameters;
	}
}
